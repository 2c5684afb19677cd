/*
 * Base activity for screens that analyze back-camera frames and return one result to the caller.
 * onCreate checks the camera permission and either sends the user to the app settings and cancels,
 * or shows the preview layout and calls setupCamera. setupCamera waits for the camera provider,
 * then binds a preview and an image analysis use case to this activity's lifecycle. Each frame
 * reaches analyze on the main thread; subclasses override it and end the screen through
 * finishWithCameraResult, which back, home and setup errors also use.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.databinding.PwskCameraPreviewBinding;

public abstract class CameraImageAnalysisActivity extends PwskBaseActivity implements ImageAnalysis.Analyzer {

    private static final String TAG = "CameraImageAnalysisActivity";

    /**
     * Extra keys are built from TAG, for example "CameraImageAnalysisActivity.result". The result
     * key carries the subclass's output and the exception key carries an error message.
     */
    public static final String EXTRA_CAMERA_RESULT = TAG + ".result";
    public static final String EXTRA_CAMERA_EXCEPTION = TAG + ".exception";

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    public PwskCameraPreviewBinding binding;

    public ProcessCameraProvider cameraProvider;

    /**
     * Sets the result and finishes in one step; a null intent returns only the result code, with
     * no extras.
     */
    public void finishWithCameraResult(int result, @Nullable Intent intent) {
        setResult(result, intent);
        finish();
    }

    /**
     * Empty in the base class, so a subclass calling super.analyze gets no side effect and still
     * owns closing the frame.
     */
    @Override
    public void analyze(@NonNull ImageProxy image) {

    }

    private void setupCamera() {

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor after the provider future completes, so get()
        // below does not block. It reads binding, so onCreate must inflate the layout before
        // calling setupCamera.
        cameraProviderFuture.addListener(() -> {

            try {
                Display display = PwskUtils.getDisplay(this);
                if (display == null) {
                    throw new IllegalArgumentException("Display is null");
                }

                Preview preview = new Preview.Builder()
                        .setTargetRotation(display.getRotation())
                        .build();

                // Connect the preview use case to the binding's PreviewView
                preview.setSurfaceProvider(binding.pwskCameraPreview.getSurfaceProvider());

                // Keep-only-latest drops older frames while analyze is busy, so each result comes
                // from a recent frame rather than a backlog.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                // Analysis runs on the main thread, so analyze may call finish and touch the
                // activity directly.
                imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this),this);

                // Choose the camera by requiring a lens facing
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

                cameraProvider = cameraProviderFuture.get();

                if (cameraProvider == null) {
                    throw new Exception("Camera provider is null");
                }
                // Earlier bindings are cleared before both use cases are bound together to this
                // activity's lifecycle.
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

            } catch (Exception ex) {
                // Any setup failure, including a missing display or provider, ends the screen with
                // RESULT_CANCELED and the message under EXTRA_CAMERA_EXCEPTION.
                PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
                finishWithCameraResult(RESULT_CANCELED, new Intent().
                        putExtra(EXTRA_CAMERA_EXCEPTION, PwskUtils.getExceptionMessage(ex)));
            }

        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(
                this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finishWithCameraResult(RESULT_CANCELED, null);
                    }
                }
        );

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Without the camera permission, the screen opens this app's system settings page in a
            // new task so the user can grant it, then cancels.
            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);

            finishWithCameraResult(RESULT_CANCELED, null);

        } else {

            binding = PwskCameraPreviewBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

            setContentView(binding.getRoot());

            setupCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cameraProvider stays null when setup never reached get(), for example when the
        // permission was missing.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finishWithCameraResult(RESULT_CANCELED, null);
            return true;

        } else {

            return(super.onOptionsItemSelected(item));

        }
    }
}
