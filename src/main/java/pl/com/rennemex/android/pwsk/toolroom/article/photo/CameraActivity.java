/*
 * Takes one photo with the back camera for the article held by ArticleContext, saves it as a JPEG
 * in the app's external files directory, records its URI in the database and then closes. onCreate
 * starts loading the camera provider, and bindPreview binds preview and still-capture use cases
 * once it is ready. Until then takePicture does nothing, because imageCapture is null. A photo is
 * triggered by the on-screen button or by a key that PwskDeviceUtils reports as a UHF key for this
 * device type. The shutter sound uses a sound pool manager obtained in onResume and released in
 * onPause.
 */
package pl.com.rennemex.android.pwsk.toolroom.article.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.databinding.PwskCameraBinding;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticlePhotoModel;

public class CameraActivity extends PwskBaseActivity {
    /**
     * An instance field built from getClass(), so it holds the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Null until bindPreview succeeds; takePicture checks it, so early presses are ignored.
     */
    private ImageCapture imageCapture;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Holds this activity so the capture error callback can show a toast, since there `this`
     * refers to the callback.
     */
    private Context context;
    /**
     * Non-null only between onResume and onPause; the capture callback checks it before playing
     * the shutter.
     */
    private PwskSoundPoolManager soundHelper;
    private PwskCameraBinding contentView;

    /**
     * Finishes without setting a result, so the caller sees RESULT_CANCELED on every path,
     * including after a saved photo.
     */
    private void cancel() {
        finish();
    }

    private class MyOnBackPressedCallback extends OnBackPressedCallback {
        MyOnBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        this.getOnBackPressedDispatcher().addCallback(this, new MyOnBackPressedCallback(true));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            this.contentView = PwskCameraBinding.inflate(getLayoutInflater());
            setContentView(this.contentView.getRoot());
            PwskUtils.applyEdgeToEdgeToView(this.contentView.getRoot());
            // The "unavailable" view stays visible until bindPreview has bound the camera, and is
            // then hidden.
            this.contentView.cameraPreviewUnavailable.setVisibility(View.VISIBLE);
            this.cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // bindPreview runs on the main thread once the provider future completes.
            this.cameraProviderFuture.addListener(this::bindPreview, ContextCompat.getMainExecutor(this));
            this.contentView.takePhoto.setOnClickListener(v -> takePicture());
        } else {
            // Without camera permission, opens this app's system settings page, shows a toast and
            // finishes.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.fromParts("package", getPackageName(), null)));
            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any beep still playing and releases the pool. Nulling the field makes a capture
        // callback that arrives while paused skip the shutter sound.
        if (this.soundHelper != null) {
            this.soundHelper.stopSound(PwskSoundPoolManager.SoundEffect.BEEP_OK);
            this.soundHelper.release();
        }
        this.soundHelper = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.soundHelper = PwskSoundPoolManager.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Matching key-up events take a photo and are consumed; other keys go to the default
        // handling.
        if (PwskDeviceUtils.isUHFKeyCode(ToolroomUtils.getDeviceTypeInt(this), keyCode)) {
            takePicture();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void bindPreview() {
        try {
            // The future is already complete here, so get() does not block. Any exception while
            // binding shows its message and finishes the activity.
            ProcessCameraProvider cameraProvider = this.cameraProviderFuture.get();
            cameraProvider.unbindAll();

            Display display = PwskUtils.getDisplay(this);
            if (display == null) {
                throw new IllegalArgumentException("Display is null");
            }

            Preview.Builder builder = new Preview.Builder();
            // The preview gets no target rotation. The capture use case below is set to the
            // display rotation at bind time, so the saved JPEG follows the screen orientation at
            // that moment.
            Preview preview = builder.build();
            preview.setSurfaceProvider(this.contentView.pwskCameraPreview.getSurfaceProvider());

            ImageCapture.Builder builder1 = new ImageCapture.Builder();
            // Favours image quality over capture latency, with flash left to the camera's
            // automatic choice.
            builder1.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
            builder1.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            builder1.setTargetRotation(display.getRotation());
            this.imageCapture = builder1.build();

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();

            // Binding to this activity's lifecycle lets CameraX stop the camera when the activity
            // stops or is destroyed.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, this.imageCapture);

            this.contentView.cameraPreviewUnavailable.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(this, PwskUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    private void takePicture() {
        // The file name is the current time in milliseconds plus ".jpg", placed in the
        // app-specific external files directory.
        File file = new File(getExternalFilesDir(null) + "/" + System.currentTimeMillis() + ".jpg");
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        if (this.imageCapture != null) {
            this.imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    try {
                        // The shutter plays at volume 0.7 only after the file is saved. Any
                        // playback exception is swallowed, so it cannot stop the record from being
                        // written.
                        if (soundHelper != null) {
                            soundHelper.playSound(PwskSoundPoolManager.SoundEffect.CAMERA_SHUTTER, 0.7F);
                        }
                    } catch (Exception ignore) {}

                    // The saved URI is captured for the background insert. If it is null no row is
                    // written, but the activity still finishes.
                    Uri uri = outputFileResults.getSavedUri();
                    // The database work runs on a new single-thread executor off the main thread.
                    // The activity finishes right after scheduling it, without waiting for the
                    // insert.
                    Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(null) {
                        @Override
                        public void run() {
                            super.run();
                            if (uri != null) {
                                SQLiteDatabase db = Database.getWritable();
                                // The row links the article reference from ArticleContext to the
                                // photo URI. The transaction is marked successful only when insert
                                // returns a value above -1; otherwise endTransaction rolls it
                                // back, and exceptions are only logged.
                                db.beginTransaction();
                                try {
                                    ArticlePhotoModel articlePhotoModel = new ArticlePhotoModel(ArticleContext.getArticleDetails().getPwskRef(), uri.toString());
                                    if (articlePhotoModel.insert(db, true) > -1) {
                                        db.setTransactionSuccessful();
                                    }
                                } catch (Exception e) {
                                    PwskTracer.logDebug(CameraActivity.this.TAG, e.toString());
                                } finally {
                                    db.endTransaction();
                                }
                            }
                        }
                    });

                    cancel();
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    Toast.makeText(context, PwskUtils.getExceptionMessage(exception), Toast.LENGTH_SHORT).show();
                    cancel();
                }
            });
        }
    }
}
