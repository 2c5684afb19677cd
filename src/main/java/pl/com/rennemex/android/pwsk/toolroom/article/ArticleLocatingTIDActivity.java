/*
 * Guides the user to one article by reading RFID tags and showing how close the tag with the
 * article's TID is. Tag reads from the collector reach the main-thread handler. The handler keeps
 * only tags whose TID matches the article's UHF code, ignoring case, and turns their RSSI into a
 * distance level. That level is drawn on a progress drawable and played as beeps. A 300 ms timer
 * repeats the last level and drops it to zero after 4 s with no matching read. The
 * isLocatingInProgress flag, switched by startLocator and stopLocator, gates both paths.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskProgressDrawable;
import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ArticleLocatingBinding;

public class ArticleLocatingTIDActivity extends PwskBaseActivity {

    private ArticleLocatingBinding binding;
    private PwskProgressDrawable progressDrawable;
    private PwskSoundPoolManager soundHelper;
    private boolean isLocatingInProgress = false;
    private String rfidCode = "";

    private int distanceByRSSI = 0;
    private long lastTimeSeen = 0L;
    private final Timer refresher = new Timer();                                                    //repeating timer refreshing the distance level
    /**
     * Runs on the Timer's own thread and reads fields that the main-thread handler writes. While
     * lastTimeSeen is still 0 after startLocator, the difference from the current time is far
     * above 4000 ms, so the level stays 0 until the first matching read.
     */
    private final TimerTask refreshDistance = new TimerTask() {
        @Override
        public void run() {
            if (isLocatingInProgress) {

                //reset distance level when the tag has not been seen for more than 4s
                if (Math.abs(lastTimeSeen - Calendar.getInstance().getTimeInMillis()) > 4000L) {
                    distanceByRSSI = 0;
                }

                // The drawable is a view background, so the update is posted to the UI thread. The
                // sound call just below runs directly on the timer thread.
                runOnUiThread(() -> progressDrawable.setProgress(distanceByRSSI));

                // soundHelper is null before onCreate assigns it and after release, so those ticks
                // stay silent.
                if (soundHelper != null) {
                    soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, distanceByRSSI);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case CollectorDeviceInterface.STATE_SCANNER_TAG -> {
                    if (isLocatingInProgress) {
                        if (message.obj instanceof CollectorTagModel tag) {
                            if (tag.getTID().equalsIgnoreCase(rfidCode)) {
                                lastTimeSeen = Calendar.getInstance().getTimeInMillis();
                                // The RSSI text is parsed with 100.0 as the fallback, and its
                                // absolute value is taken before mapping, so "-55" and "55" both
                                // give the level for 55.
                                distanceByRSSI = CollectorTagModel.getDistanceByRSSI(Math.abs(PwskUtils.toDouble(tag.getRssi(), 100.0)));
                                progressDrawable.setProgress(distanceByRSSI);
                                if (soundHelper != null) {
                                    soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, distanceByRSSI);
                                }
                            }
                        }
                    }
                }
                // A device failure ends locating, and the toast is shown only when the failure
                // text is non-empty.
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE -> {
                    stopLocator();
                    if (message.obj instanceof String text) {
                        if (!text.isEmpty()) {
                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                default -> super.handleMessage(message);
            }
        }
    };

    /**
     * Cancelling a java.util.Timer is permanent, so refreshing cannot be restarted in this
     * activity afterwards. Both cancel calls are harmless when repeated, which lets
     * onMyBackPressed and onDestroy each call this.
     */
    private void stopRefresher() {
        refreshDistance.cancel();
        refresher.cancel();
        refresher.purge();
    }

    /**
     * Releases sounds and nulls the field before stopping the timer, so a tick still running finds
     * soundHelper null and plays nothing.
     */
    private void onMyBackPressed() {
        if (soundHelper != null) {
            soundHelper.release();
        }
        soundHelper = null;
        stopRefresher();
        stopLocator();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        setTitle(ArticleContext.getArticleHeader().getName());
        binding = ArticleLocatingBinding.inflate(getLayoutInflater());
        setupViewBinding();

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // Handlers are cleared before the collector is obtained with this activity's handler and
        // the locator power preference.
        Collector.clearHandlers();
        Collector.getInstance(this, ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_locator_key), false, true, handler);
        // If the device is not ready yet, startLocator changes nothing, and the user must start
        // locating with the button or the UHF key.
        startLocator();
        // The first tick comes after 2 ms, then one every 300 ms for the life of the activity.
        refresher.schedule(refreshDistance, 2, 300);
        soundHelper = PwskSoundPoolManager.getInstance(ArticleLocatingTIDActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Repeats the sound and timer cleanup for exits that bypass onMyBackPressed.
        if (soundHelper != null) {
            soundHelper.release();
        }
        soundHelper = null;
        stopRefresher();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        int type = ToolroomUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(type, keyCode)) {
            return super.onKeyUp(keyCode, event);
        } else if (PwskDeviceUtils.isUHFKeyCode(type, keyCode)) {
            toggleUHF();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Both distance fields are reset before the flag is set, so the timer never replays a level
     * left over from an earlier session.
     */
    private void startLocator() {

        if (!Collector.isDeviceReady()) {
            return;
        }

        binding.rfidCode.setBackground(progressDrawable);
        progressDrawable.setProgress(0);
        binding.scanner.setText(R.string.action_article_locate_pause);
        Collector.startReadingMode();
        Collector.startScanner(true);
        distanceByRSSI = 0;
        lastTimeSeen = 0L;
        isLocatingInProgress = true;
    }

    private void stopLocator() {

        // The flag is cleared first so handler messages and timer ticks stop changing the drawable
        // before it is reset and removed.
        isLocatingInProgress = false;
        Collector.stopReadingMode();
        Collector.stopScanner();
        progressDrawable.setProgress(0);
        binding.rfidCode.setBackground(null);
        binding.scanner.setText(R.string.action_article_locate_start);
    }

    private void toggleUHF() {

        if (isLocatingInProgress) {
            stopLocator();
        } else {
            startLocator();
        }
    }

    private void setupViewBinding() {
        binding.rfidLayout.setHint(R.string.tool_card_rfid_label);
        progressDrawable = new PwskProgressDrawable(this, 100);
        // This code is compared with each tag's TID in the handler.
        rfidCode = ArticleContext.getArticleDetails().getUhfCode();

        binding.rfidCode.setBackground(null);
        binding.rfidCode.setText(rfidCode);

        binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.uhf_read_white, 0, R.mipmap.uhf_read_white, 0);
        binding.scanner.setOnClickListener(v -> toggleUHF());

        //define sensitivity settings slider
        int sensitivity = PwskUtils.getPreference(this).getInt(getString(R.string.pref_uhf_power_locator_key), 50);
        // Defaults to 50 when unset. It is the same preference key that onCreate passes as the
        // device power.
        binding.readingSensitivitySlider.setProgress(sensitivity);
        String text = getString(R.string.sensitivity_locating_title) + ": " + sensitivity + " %";
        binding.readingSensitivityLabel.setText(text);
        binding.readingSensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //not used
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //not used
            }

            // The value is saved only when the user releases the slider. While locating is running
            // it is only stored and is not sent to the device with setPower.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Context appContext = getApplicationContext();
                PwskUtils.getPreference(appContext).edit()
                        .putInt(appContext.getString(R.string.pref_uhf_power_locator_key), seekBar.getProgress())
                        .apply();
                String text = getString(R.string.sensitivity_locating_title) + ": " + seekBar.getProgress() + " %";
                binding.readingSensitivityLabel.setText(text);
                if (!isLocatingInProgress) {
                    Collector.setPower(ToolroomUtils.getDevicePower(appContext, R.string.pref_uhf_power_locator_key));
                }
            }
        });
    }
}
