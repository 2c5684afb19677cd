/*
 * Reads a barcode from live camera frames and returns it as the activity result. The base class
 * delivers each frame to analyze on the main thread, and each call runs ML Kit barcode scanning on
 * that frame. The first frame with a readable code finishes with RESULT_OK and the raw value under
 * EXTRA_CAMERA_RESULT; a scanning failure finishes with RESULT_CANCELED and the error message
 * under EXTRA_CAMERA_EXCEPTION.
 */
package pl.com.rennemex.android.pwsk.device.barcode;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.camera.CameraImageAnalysisActivity;

public class CameraCodeScannerActivity extends CameraImageAnalysisActivity {
    @Override
    public void analyze(@NonNull ImageProxy image) {

        super.analyze(image);

        if (image.getImage() == null) {
            return;
        }

        // Frames can still arrive after a result is set and finish is pending; this keeps them
        // from producing a second result.
        if (isFinishing()) {
            return;
        }

        BarcodeScanner scanner = BarcodeScanning.getClient();

        InputImage inputImage = InputImage.fromMediaImage(
                    image.getImage(), image.getImageInfo().getRotationDegrees());

        scanner.process(inputImage)
                .addOnSuccessListener(
                        barcodes -> {

                        // An empty list means this frame held no code, so the activity stays open
                        // and the next frame is tried.
                        if (barcodes.isEmpty()) {
                            return;
                        }

                        if (barcodes.get(0).getRawValue() == null) {
                            return;
                        }

                        String calculatedCode = barcodes.get(0).getRawValue();
                        if (calculatedCode == null) {
                            finishWithCameraResult(RESULT_CANCELED, null);
                            return;
                        }

                        finishWithCameraResult(RESULT_OK, new Intent().
                                putExtra(EXTRA_CAMERA_RESULT, calculatedCode));
                        })
                .addOnFailureListener(e -> finishWithCameraResult(RESULT_CANCELED,
                                new Intent().putExtra(EXTRA_CAMERA_EXCEPTION,
                                        PwskUtils.getExceptionMessage(e)))
                )
                .addOnCompleteListener(task -> {
                    // Closing the frame lets keep-only-latest analysis deliver the next one, and
                    // this runs after both success and failure.
                    image.close();
                    scanner.close();
                });
    }
}
