/*
 * Opens the back camera with CameraX, shows a live preview and hands each frame to the ML Kit
 * barcode scanner until one frame yields a readable value. That value goes back to the caller as a
 * RESULT_OK intent extra under tagQRCode, and the activity then closes. onCreate checks the camera
 * permission and starts loading the camera provider. When the provider is ready, bindPreview runs
 * on the main thread and uses the binding and future fields that onCreate set. Without the
 * permission, the activity shows a toast, leaves and opens this app's system settings page.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;

import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.databinding.PwskCameraPreviewBinding;

/**
 * Simple activity for gets QR code from camera image. It use ML Kit library and camera.
 */
public class QRCodeCameraActivity extends AppCompatActivity {

    private static final String TAG = "QRCodeCameraActivity";
    /**
     * Key of the intent extra that carries the decoded text back to the caller; its value is
     * "QRCodeCameraActivity.QR.code".
     */
    public static final String tagQRCode = TAG + ".QR.code";

    private PwskCameraPreviewBinding contentView;
    /**
     * Filled asynchronously. bindPreview calls get() only from the listener added in onCreate, so
     * by then the future is complete and get() does not block.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindPreview is registered only in this branch, so contentView is always inflated before
        // bindPreview reads the preview view.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            contentView = PwskCameraPreviewBinding.inflate(getLayoutInflater());
            setContentView(contentView.getRoot());

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            cameraProviderFuture.addListener(this::bindPreview,
                    ContextCompat.getMainExecutor(this));
        } else {
            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
            // The settings page is started with the new-task flag, so it opens on its own and the
            // user can grant the camera permission there.
            QRCodeCameraActivity.this.onBackPressed();
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.fromParts("package", getPackageName(), null)));
        }
        // Runs after both branches. It makes cancelled the default result, which only a successful
        // scan replaces with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void bindPreview() {
        try {
            final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

            // Clears use cases bound earlier, so the bindToLifecycle call below starts from an
            // empty set.
            cameraProvider.unbindAll();

            final Preview preview = new Preview.Builder()
                    .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();
            preview.setSurfaceProvider(contentView.pwskCameraPreview.getSurfaceProvider());

            // KEEP_ONLY_LATEST drops frames while one is being analysed. Since each frame is
            // closed only when its ML Kit task completes, one frame at a time is scanned.
            final ImageAnalysis imageAnalyzer = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            imageAnalyzer.setAnalyzer(ContextCompat.getMainExecutor(this), imageProxy -> {
                // A frame with no image, or one that arrives after the activity began finishing,
                // is closed at once in the else branch so the camera can deliver the next one.
                if ((imageProxy.getImage() != null) && !isFinishing()) {
                    final BarcodeScanner scanner = BarcodeScanning.getClient();
                    // The frame's rotation is passed along so the scanner sees the image upright.
                    final InputImage image = InputImage.fromMediaImage(imageProxy.getImage(),
                            imageProxy.getImageInfo().getRotationDegrees());
                    final Task<List<Barcode>> barcodeTask = scanner.process(image);
                    barcodeTask.addOnSuccessListener(barcodes -> {
                        // Task completed successfully
                        if ((barcodes.size() > 0) && (barcodes.get(0).getRawValue() != null)) {
                            final String qrCode = barcodes.get(0).getRawValue();
                            if (qrCode != null) {
                                Log.e(TAG, qrCode);
                                // Puts the text in the result intent, then onBackPressed closes
                                // the activity.
                                QRCodeCameraActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(tagQRCode, qrCode));
                                QRCodeCameraActivity.this.onBackPressed();
                            }
                        }
                    }).addOnFailureListener(e -> {
                        // Task failed with an exception
                        Log.e(TAG, e.getMessage());
                    }).addOnCompleteListener(task -> {
                        // The complete listener runs after both success and failure, so the frame
                        // is always released. Without it, no further frames would be analysed.
                        imageProxy.close();
                    });
                } else {
                    imageProxy.close();
                }
            });

            final CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();
            // Binding to this activity ties the camera's start and stop to the activity lifecycle.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer);
        } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            QRCodeCameraActivity.this.onBackPressed();
        }
    }
}
