/*
 * Takes one photo with the back camera, saves it as a JPEG in the app's external files directory
 * and passes its Uri to handleImageSaved, which subclasses override. onCreate checks the camera
 * permission, then waits for the camera provider, and bindPreview binds a preview and an
 * ImageCapture use case. The take-photo button calls takePicture. Each exit the code handles
 * (back, home, setup error, capture error or saved photo) goes through onMyBackPressed, and the
 * sound pool is held only between onResume and onPause.
 */
package pl.com.rennemex.android.pwsk.device.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Size;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.databinding.PwskCameraBinding;

public abstract class CameraPhotoCaptureActivity extends PwskBaseActivity {

    private final String TAG = "CameraPhotoCaptureActivity";

    private PwskCameraBinding binding;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    private ImageCapture imageCapture;

    /**
     * Kept for the capture error callback, where this refers to the anonymous callback rather than
     * the activity.
     */
    private Context context;

    private PwskSoundPoolManager soundHelper;

    /**
     * Runs on a background thread after a photo is saved, at the same time as the activity
     * finishes, so overrides must not update views directly; the base version does nothing.
     */
    public void handleImageSaved(Uri uri) {

    }

    /**
     * Returns RESULT_OK with no data on every exit, failures included, so the result code alone
     * does not show whether a photo was taken.
     */
    public void onMyBackPressed() {

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        getOnBackPressedDispatcher().addCallback(
                this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onMyBackPressed();
                    }
                }
        );

        // Without the camera permission, the app's system settings page opens in a new task and
        // the screen closes right away.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);

            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();

            onMyBackPressed();

        } else {

            binding = PwskCameraBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());

            // The unavailable placeholder stays visible until bindPreview finishes binding the
            // camera.
            binding.cameraPreviewUnavailable.setVisibility(View.VISIBLE);

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // bindPreview runs on the main thread once the provider future completes, so its get()
            // does not block.
            cameraProviderFuture.addListener(
                    this::bindPreview, ContextCompat.getMainExecutor(this));

            binding.takePhoto.setOnClickListener(view -> {
                takePicture();
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping and releasing here frees the sound pool. soundHelper stays null until the next
        // onResume, and the shutter callback checks for that.
        if (soundHelper != null) {
            soundHelper.stopSound(PwskSoundPoolManager.SoundEffect.BEEP_OK);
            soundHelper.release();
        }
        soundHelper = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        soundHelper = PwskSoundPoolManager.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onMyBackPressed();
            return true;

        } else {

            return(super.onOptionsItemSelected(item));
        }
    }

    private void bindPreview() {

        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            // Unbinding first removes use cases from any earlier binding before the new ones are
            // attached.
            cameraProvider.unbindAll();

            Display display = PwskUtils.getDisplay(this);
            if (display == null) {
                throw new IllegalArgumentException("Display is null");
            }

            Preview preview = new Preview.Builder().
                build();

            // Connect the preview use case to the binding's PreviewView
            preview.setSurfaceProvider(binding.pwskCameraPreview.getSurfaceProvider());

            // Targets a capture size near 1920x1080, with the fallback rule and allowed mode given
            // by these constants.
            ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                    .setResolutionStrategy(
                            new ResolutionStrategy(
                                    new Size(1920, 1080),
                                    3))
                    .setAllowedResolutionMode(
                            0)
                    .build();

            // Maximize-quality mode favours image quality over capture latency, and the flash is
            // left to fire automatically.
            imageCapture = new ImageCapture.Builder()
                    .setResolutionSelector(resolutionSelector)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                    .build();

            // Choose the camera by requiring a lens facing
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();

            // Attach use cases to the camera with the same lifecycle owner
            cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture);

            // Reached only after binding succeeds, so hiding the placeholder reveals the live
            // preview.
            binding.cameraPreviewUnavailable.setVisibility(View.GONE);

        } catch (Exception ex) {
            // Any exception from get(), the display check or binding ends the screen after a toast
            // with its message.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
            Toast.makeText(this, PwskUtils.getExceptionMessage(ex), Toast.LENGTH_SHORT).show();
            onMyBackPressed();
        }

    }

    public void takePicture() {

        // The file name comes from the current time in milliseconds, giving a path like <external
        // files dir>/<millis>.jpg, so photos taken in different milliseconds get separate files.
        File photoFile = new File(getExternalFilesDir(null) +
                "/" + System.currentTimeMillis() + ".jpg");

        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        // imageCapture is null until bindPreview has bound it, so a tap before then does nothing.
        if (imageCapture != null) {

            imageCapture.takePicture(outputFileOptions,
                    ContextCompat.getMainExecutor(this),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {

                            // Sound errors are swallowed so that a failed shutter sound cannot
                            // stop the saved photo from being passed on.
                            try {
                                if (soundHelper != null) {
                                    soundHelper.playSound(
                                            PwskSoundPoolManager.SoundEffect.CAMERA_SHUTTER,
                                            null);
                                }
                            } catch (Exception ex) {
                            }

                            Uri uri = outputFileResults.getSavedUri();
                            // handleImageSaved runs on a new single-thread executor with no
                            // handler, which keeps subclass work off the main thread.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new PwskHandlerRunnable(null) {
                                @Override
                                public void run() {
                                    super.run();
                                    handleImageSaved(uri);
                                }
                            });

                            // The screen closes right after passing the Uri on, without waiting
                            // for handleImageSaved to complete.
                            onMyBackPressed();
                        }

                        @Override
                        public void onError(ImageCaptureException ex) {
                            // A failed capture is logged and shown in a toast, then the screen
                            // closes the same way as after a success.
                            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
                            Toast.makeText(context, PwskUtils.getExceptionMessage(ex), Toast.LENGTH_SHORT).show();
                            onMyBackPressed();
                        }
                    }
            );
        }
    }
}
