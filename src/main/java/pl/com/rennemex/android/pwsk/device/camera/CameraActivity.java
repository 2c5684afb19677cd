/*
 * Supplies an abstract camera screen that checks the camera permission, shows a back-camera
 * preview and passes frames to an analyze method that subclasses replace, then ends with an
 * activity result. onCreate inflates the layout and calls setupCamera. setupCamera's listener
 * waits for the camera provider and binds a preview and an ImageAnalysis use case to this
 * activity's lifecycle. Every exit goes through finishWithCameraResult, and in this class each
 * call passes RESULT_CANCELED, with failures adding the exception message under
 * EXTRA_CAMERA_EXCEPTION. onDestroy unbinds whatever setupCamera bound.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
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

abstract public class CameraActivity extends PwskBaseActivity implements ImageAnalysis.Analyzer {
    private final static String TAG = CameraActivity.class.getSimpleName();

    /**
     * Both extra keys start with the simple class name, giving "CameraActivity.result" and
     * "CameraActivity.exception".
     */
    public static final String EXTRA_CAMERA_RESULT = TAG + ".result";
    public static final String EXTRA_CAMERA_EXCEPTION = TAG + ".exception";

    /**
     * Set only inside setupCamera's listener. It stays null when permission was denied or setup
     * threw before assignment, which is why onDestroy checks it.
     */
    public ProcessCameraProvider cameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public PwskCameraPreviewBinding binding;

    /**
     * The default analyzer ignores the frame; CameraBarcodeActivity overrides it to read barcodes.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {}

    /**
     * resultCodeIntent may be null, since the back and up paths send no data.
     */
    public void finishWithCameraResult(int resultCode, Intent resultCodeIntent) {
        setResult(resultCode, resultCodeIntent);
        finish();
    }

    private void setupCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main thread after the future completes, so get() below returns
        // at once. Any exception inside it, including the null display and null provider checks,
        // ends the activity with RESULT_CANCELED and the message.
        cameraProviderFuture.addListener(() -> {
            try {
                Display display = PwskUtils.getDisplay(this);
                if (display == null) {
                    throw new IllegalArgumentException("Display is null");
                }

                Preview.Builder previewBuilder = new Preview.Builder();
                // The preview follows the current display rotation, while analysis is requested at
                // ROTATION_0; the barcode subclass uses each frame's own rotation degrees.
                previewBuilder.setTargetRotation(display.getRotation());
                Preview preview = previewBuilder.build();
                preview.setSurfaceProvider(binding.pwskCameraPreview.getSurfaceProvider());

                ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
                // With KEEP_ONLY_LATEST, frames arriving while the analyzer holds one are dropped,
                // and CameraX delivers the next frame only after the current ImageProxy is closed.
                builder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
                builder.setTargetRotation(Surface.ROTATION_0);
                ImageAnalysis imageAnalysis = builder.build();
                // analyze is called on the main thread.
                imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), this);

                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

                cameraProvider = cameraProviderFuture.get();
                if (cameraProvider == null) {
                    throw new Exception("Camera provider is null");
                }
                // Clears earlier bindings so the preview and analysis use cases can be bound
                // without clashing with use cases already on the camera.
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
            } catch (Exception e) {
                PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
                finishWithCameraResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_CAMERA_EXCEPTION, PwskUtils.getExceptionMessage(e)));
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the permission check so that back cancels in both branches.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithCameraResult(RESULT_CANCELED, null);
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            binding = PwskCameraPreviewBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setupCamera();
        } else {
            // Without permission no layout is set and setupCamera never runs, so binding and
            // cameraProvider stay null. The user is sent to this app's system settings page, and
            // the caller gets RESULT_CANCELED.
            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.fromParts("package", getPackageName(), null)));
            finishWithCameraResult(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.cameraProvider != null) {
            this.cameraProvider.unbindAll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button cancels the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finishWithCameraResult(RESULT_CANCELED, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
