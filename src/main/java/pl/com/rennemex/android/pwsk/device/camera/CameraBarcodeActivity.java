/*
 * Reads barcodes from frames delivered by the base camera activity. It returns the first decoded
 * raw value as RESULT_OK under EXTRA_CAMERA_RESULT, and a scanner failure returns RESULT_CANCELED
 * with the error message under EXTRA_CAMERA_EXCEPTION.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import pl.com.rennemex.android.pwsk.PwskUtils;

public class CameraBarcodeActivity extends CameraActivity {
    @OptIn(markerClass = ExperimentalGetImage.class) @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        super.analyze(imageProxy);

        // Frames arriving after a result has already started finishing the activity start no new
        // scan.
        if (imageProxy.getImage() != null && !this.isFinishing()) {
            // Each frame gets a client from BarcodeScanning.getClient() and is scanned
            // asynchronously. The complete listener closes the proxy after success or failure,
            // which lets the next frame through.
            BarcodeScanner scanner = BarcodeScanning.getClient();
            scanner
                    .process(InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees()))
                    .addOnSuccessListener(barcodes -> {
                        // An empty list or a null raw value leaves the activity open to try the
                        // next frame.
                        if (!barcodes.isEmpty() && barcodes.get(0).getRawValue() != null) {
                            String rawValue = barcodes.get(0).getRawValue();
                            if (rawValue == null) {
                                finishWithCameraResult(RESULT_CANCELED, null);
                            } else {
                                finishWithCameraResult(RESULT_OK, new Intent().putExtra(EXTRA_CAMERA_RESULT, rawValue));
                            }
                        }
                    })
                    .addOnFailureListener(e -> finishWithCameraResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_CAMERA_EXCEPTION, PwskUtils.getExceptionMessage(e))))
                    .addOnCompleteListener(task -> imageProxy.close());
        }
    }
}
