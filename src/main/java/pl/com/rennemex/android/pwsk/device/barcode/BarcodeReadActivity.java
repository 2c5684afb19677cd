package pl.com.rennemex.android.pwsk.device.barcode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.databinding.PwskBarcodeCaptureBinding;
import pl.com.rennemex.android.vision.camera.BarcodeGraphic;
import pl.com.rennemex.android.vision.camera.BarcodeGraphicTracker;
import pl.com.rennemex.android.vision.camera.BarcodeTrackerFactory;
import pl.com.rennemex.android.vision.camera.CameraSource;
import pl.com.rennemex.android.vision.camera.Cameras;

/**
 * Reads a barcode with the rear facing camera and returns its value to the calling activity.
 */
public class BarcodeReadActivity extends AppCompatActivity implements BarcodeGraphicTracker.BarcodeUpdateListener {

    private static final String TAG = "BarcodeReadActivity";

    // Intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // Constants used to pass extra data in the intent
    public static final String AutoFocus = TAG + ".auto.focus";
    public static final String UseFlash = TAG + ".use.flash";

    private CameraSource cameraSource;

    private PwskBarcodeCaptureBinding contentView;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Both the back press and the toolbar home button end here, so the caller always gets
     * RESULT_CANCELED with no data.
     */
    public void onMyBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        contentView = PwskBarcodeCaptureBinding.inflate(getLayoutInflater());
        setContentView(contentView.getRoot());

        // Intent extras override these defaults. When an extra is absent, the default is whether
        // the device reports autofocus or flash.
        boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, Cameras.hasAutofocus(this));
        boolean useFlash = getIntent().getBooleanExtra(UseFlash, Cameras.hasFlush(this));

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted, report it and open the application settings.
        int rc = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // The camera source and both gesture detectors are created only in this branch.
            createCameraSource(autoFocus, useFlash);
            gestureDetector = new GestureDetector(this, new CaptureGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        } else {
            Toast.makeText(this, R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
            // The result is set before finish() so that the caller receives the message. The array
            // holds the text and an empty second element.
            setResult(RESULT_CANCELED,
                    new Intent().putExtra(PwskConstant.broadcastMessage, new String[]{getString(R.string.pwsk_no_camera_permission), ""}));
            finish();

            // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task, apart from this
            // finishing activity.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are called into separate variables so that each sees every event. Writing
        // `a || b` would skip the gesture detector whenever the scale detector returns true.
        boolean b = scaleGestureDetector.onTouchEvent(e);

        boolean c = gestureDetector.onTouchEvent(e);
        return b || c || super.onTouchEvent(e);
    }

    /**
     * Creates the barcode detector and the camera source.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        // The application context keeps the detector and camera source from holding a reference to
        // this activity.
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // This activity is the update listener, so a tracked barcode reaches onBarcodeDetected and
        // ends the activity.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(contentView.barcodeGraphicOverlay, this);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // A detector that is not operational does not stop the activity, because detection may
        // start working later. Only low storage ends it.
        if (!barcodeDetector.isOperational()) {
            // isOperational() tells whether the native libraries required by the detector
            // are currently available.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky broadcast. A non-null result
            // means the low-storage condition is active.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                setResult(RESULT_CANCELED,
                        new Intent().putExtra(PwskConstant.broadcastMessage, new String[]{getString(R.string.pwsk_low_storage_error), ""}));
                // finish() does not return, so the camera source below is still built.
                finish();
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        BarcodeReadActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The frame rate is fixed at 15 fps. Focus and flash modes are null when not requested.
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(0)
                .setRequestedFps(15.0f)
                .setFocusMode(autoFocus?Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume, so the camera is held only while the
        // activity is in the foreground.
        contentView.barcodePreview.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from release is swallowed, so destruction always completes.
            contentView.barcodePreview.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback for single-tap events.  Returns the tapped barcode, or the one closest to the tap,
     * as the detection result.
     */
    private boolean onTap(float rawX, float rawY) {
        // Find tap point in preview frame coordinates.
        int[] location = new int[2];
        contentView.barcodeGraphicOverlay.getLocationOnScreen(location);
        // The screen tap is first made relative to the overlay, then divided by the scale factor
        // to get preview frame coordinates. For example, with the overlay at screen x 100, a tap
        // at rawX 400 and a scale of 2, x is (400 - 100) / 2 = 150.
        float x = (rawX - location[0]) / contentView.barcodeGraphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / contentView.barcodeGraphicOverlay.getHeightScaleFactor();

        // Find the barcode containing the tapped point, else the one whose center is closest.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : (List<BarcodeGraphic>) contentView.barcodeGraphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // The point is truncated to int to test containment.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // With no graphics on screen, best stays null. No result is sent, and false lets the tap
        // fall through to the default handling.
        if (best != null) {
            onBarcodeDetected(best);
        }
        return best != null;
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Return the value to the calling activity.
        setResult(RESULT_OK,
                new Intent().putExtra(PwskConstant.broadcastMessage, new String[]{barcode == null ? null : barcode.displayValue, ""}));
        finish();

    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {
        // Check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The error dialog is shown, but the camera start below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            if (dlg != null) {
                dlg.show();
            }
        }

        // cameraSource is null when the permission was denied or an earlier start failed. After an
        // IOException it is released and set to null, so later resumes skip the start.
        if (cameraSource != null) {
            try {
                contentView.barcodePreview.start(cameraSource, contentView.barcodeGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the detector keep accumulating movement, so the factor read in
            // onScaleEnd covers the whole gesture.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture by zooming the camera.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied once, when the pinch ends.
            if (cameraSource != null) {
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Notified when a single-tap occurs that is not followed by a second tap.
         *
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // When no barcode is on screen, the tap goes to the default handling.
            return BarcodeReadActivity.this.onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }
}
