/*
 * Guides the user toward the current article's UHF tag by its EPC code, which is taken from
 * ArticleContext. The collector runs in locator mode and reports a distance value for the tag to
 * the handler, which draws it as progress behind the code field and beeps at that level. A timer
 * checking every 300 ms drops the indicator to zero when no report has arrived for more than 4
 * seconds. The isLocatingInProgress flag, set by startLocator and cleared by stopLocator, gates
 * both of these paths, and the UHF key or scanner button toggles between them. Leaving by back or
 * by destruction stops the locator and releases the sound pool and the timer.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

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
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ArticleLocatingBinding;

public class ArticleLocatingEPCActivity extends PwskBaseActivity {
    private ArticleLocatingBinding binding;
    
    private PwskSoundPoolManager soundHelper;
    private PwskProgressDrawable progressDrawable;
    private boolean isLocatingInProgress = false;
    private String epcCode = "";
    /**
     * Wall-clock time of the last distance report. It is 0 after startLocator, so the timer treats
     * the tag as unseen until the first report arrives.
     */
    private long lastTimeSeen = 0;
    
    private final Timer refresher = new Timer();
    // resets the distance indicator when the tag has not been seen for a while
    private final TimerTask refreshDistance = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's own thread: the drawable is updated through runOnUiThread, while
            // the sound is played directly from this thread.
            if (isLocatingInProgress) {
                // For example, a report at time t followed by a check at t+4300 ms resets the
                // indicator to 0. Because checks come every 300 ms, the reset happens between 4
                // and about 4.3 seconds after the last report.
                if (Math.abs(lastTimeSeen - Calendar.getInstance().getTimeInMillis()) > 4000) {
                    runOnUiThread(() -> progressDrawable.setProgress(0));
                    if (soundHelper != null) {
                        soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, 0);
                    }
                }
            }
        }
    };
    
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // locating distance reported by the collector
                case CollectorDeviceInterface.STATE_LOCATOR_RUNNING:
                    // Reports that arrive after stopLocator has cleared the flag are dropped.
                    if (isLocatingInProgress) {
                        if (msg.obj instanceof Integer) {
                            var distance = (Integer) msg.obj;
                            lastTimeSeen = Calendar.getInstance().getTimeInMillis();
                            progressDrawable.setProgress(distance);
                            if (soundHelper != null) {
                                soundHelper.playSoundAtLevel(PwskSoundPoolManager.SoundEffect.BEEP_OK, distance);
                            }
                        }
                    }
                    break;
                    
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    // A device failure stops locating before any message is shown.
                    stopLocator();
                    if (msg.obj instanceof String) {
                        var error = (String) msg.obj;
                        if (!error.isEmpty()) {
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Releasing the sound pool and setting soundHelper to null here also tells onDestroy that
     * cleanup is already done.
     */
    private void onMyBackPressed() {
        stopLocator();
        if (soundHelper != null) {
            soundHelper.release();
        }
        soundHelper = null;
        refreshDistance.cancel();
        refresher.cancel();
        refresher.purge();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // soundHelper is still set only when the screen ends without the back action.
        if (soundHelper != null) {
            stopLocator();
            soundHelper.release();
            soundHelper = null;
            refreshDistance.cancel();
            refresher.cancel();
            refresher.purge();
        }
        super.onDestroy();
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
        // Must run before startLocator, which uses the progress drawable and the EPC code created
        // here.
        setupViewBinding();

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        
        Collector.clearHandlers();
        // Binds the collector to this screen's handler alone, at the locator power preference,
        // before locating starts.
        Collector.getInstance(this, ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_locator_key), false, true, handler);
        startLocator();
        // The first check runs after 2 ms, then every 300 ms.
        refresher.schedule(refreshDistance, 2, 300);
        // Created after locating starts; until then the null checks skip the beeps.
        soundHelper = PwskSoundPoolManager.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        var deviceType = ToolroomUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            // The UHF trigger key is consumed and toggles locating.
            toggleUHF();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void startLocator() {
        lastTimeSeen = 0;
        binding.rfidCode.setBackground(progressDrawable);
        progressDrawable.setProgress(0);
        binding.scanner.setText(R.string.action_article_locate_pause);
        // Power is read again from the preference on each start, so a slider change made while
        // locating takes effect here.
        Collector.setPower(ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_locator_key));
        Collector.startLocator(epcCode);
        // Set last, so neither the handler nor the timer acts before the locator has been started.
        isLocatingInProgress = true;
    }

    private void stopLocator() {
        // Cleared first so the handler and the timer stop reacting at once.
        isLocatingInProgress = false;
        Collector.stopLocator();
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
        binding.rfidLayout.setHint(R.string.tool_card_epc_label);
        progressDrawable = new PwskProgressDrawable(this, 100);
        epcCode = ArticleContext.getArticleDetails().getUhfCode();
        binding.rfidCode.setBackground(null);
        binding.rfidCode.setText(epcCode);
        binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.uhf_read_white, 0, R.mipmap.uhf_read_white, 0);
        binding.scanner.setOnClickListener(view -> toggleUHF());
        
        var prefs = PwskUtils.getPreference(this);
        // Falls back to 50 when no locator power has been saved, which gives a label such as
        // "<sensitivity title>: 50 %".
        var powerLevel = prefs.getInt(getString(R.string.pref_uhf_power_locator_key), 50);
        binding.readingSensitivitySlider.setProgress(powerLevel);
        var labelValueText = getString(R.string.sensitivity_locating_title) + ": " + powerLevel + " %";
        binding.readingSensitivityLabel.setText(labelValueText);
        binding.readingSensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Context context = getApplicationContext();
                PwskUtils.getPreference(context).edit().putInt(context.getString(R.string.pref_uhf_power_locator_key), seekBar.getProgress()).apply();
                var labelValueText = getString(R.string.sensitivity_locating_title) + ": " + seekBar.getProgress() + " %";
                binding.readingSensitivityLabel.setText(labelValueText);
                // While locating, the new value is only saved. The collector's power is changed
                // now when locating is stopped, otherwise when locating starts again.
                if (!isLocatingInProgress) {
                    Collector.setPower(ToolroomUtils.getDevicePower(context, R.string.pref_uhf_power_locator_key));
                }
            }
        });
    }
}
