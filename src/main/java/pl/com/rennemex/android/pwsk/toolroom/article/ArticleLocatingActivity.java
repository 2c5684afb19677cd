/*
 * Guides the user to one article's UHF tag by its signal strength. Tag reads arrive as messages on
 * the main-thread dispatcher, which keeps a distance value and the last-seen time only when the
 * read TID or EPC equals the article's code. Every 300 ms a Timer task shows that value on the
 * progress bar and plays a beep whose volume and pitch grow with it. The task zeros the value when
 * the tag has gone unseen for over a second. The start/pause button and the collector key toggle
 * the scanner, and leaving the screen stops the scanner, timer and sound.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ArticleLocatingBinding;

public class ArticleLocatingActivity extends AppCompatActivity {

    private final String TAG = "ArticleLocatingActivity";

    private Context context;
    private final Object lock = new Object();

    private ArticleLocatingBinding binding;
    private String codeValue = "";
    /**
     * Written by the dispatcher on the main thread, and read and zeroed by the timer thread; the
     * refresh task divides it by 100 to get the beep volume.
     */
    private int distanceByRSSI = 0;
    /**
     * Wall-clock time of the last matching tag read; it is 0 until one arrives, so refreshes
     * before then zero the distance.
     */
    private long lastTimeSeen = 0;

    private final Timer refresher = new Timer();

    private SoundPool soundPool;
    private int soundId;

    /**
     * Runs on the Timer's own thread, hence the runOnUiThread call for the progress bar.
     */
    final private TimerTask refreshDistance = new TimerTask() {
        @Override
        public void run() {
            if (Collector.isScannerRunning()) {
                // A tag unseen for over one second counts as out of range; abs makes the check
                // hold even if the clock moved backwards.
                if (Math.abs(lastTimeSeen - Calendar.getInstance().getTimeInMillis()) > 1 * DateUtils.SECOND_IN_MILLIS)
                    distanceByRSSI = 0;
                runOnUiThread(() -> binding.tagDistance.setProgress(distanceByRSSI));
                // Divides the distance by 100, so 75 becomes 0.75; negative values clamp to 0.
                float soundVolume = Math.max(0, new BigDecimal(distanceByRSSI).movePointLeft(2).floatValue());
                try {
                    // The SoundPool is built on first use and rebuilt after any failure, because
                    // the catch sets it back to null.
                    if (soundPool == null) {
                        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                        soundId = soundPool.load(getApplicationContext(), pl.com.rennemex.android.pwsk.R.raw.beep_ok, 1);
                    }
                    // Beeps only above 0.1 volume; the playback rate is 0.5 + volume / 2, so 0.75
                    // plays at 0.875.
                    if (soundVolume > 0.1F) {
                        soundPool.play(soundId, soundVolume, soundVolume, 1, 0, 0.5F + (soundVolume / 2.0F));
                    }
                } catch (Exception ignored) {
                    soundPool = null;
                }
            } else {
                // With the scanner off, any beep still playing is stopped.
                if (soundPool != null)
                    soundPool.stop(soundId);
            }
        }
    };

    /**
     * Shared exit path for back, Up and an unready UHF reader; Timer.cancel is final, so the
     * activity cannot refresh again once this runs.
     */
    private void onMyBackPressed() {
        Collector.stopScanner();
        if (soundPool != null)
            soundPool.stop(soundId);
        refresher.cancel();
        refreshDistance.cancel();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        refresher.cancel();
        refreshDistance.cancel();
        if (soundPool != null)
            soundPool.stop(soundId);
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
        // Without a ready UHF reader the screen closes at once and the binding is never created.
        if (ToolroomUtils.isUHFReady(this)) {
            context = this;
            setTitle(ArticleContext.getArticleHeader().getName());
            binding = ArticleLocatingBinding.inflate(getLayoutInflater());
            codeValue = ArticleContext.getArticleDetails().getUhfCode();
            binding.articleRfid.setText(codeValue);
            binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.uhf_read_white, 0, R.mipmap.uhf_read_white, 0);
            binding.scanner.setOnClickListener(v -> toggleUHF());
            // The stored sensitivity percent, 50 by default, sets the slider here and, through the
            // same preference key, the reader power given to the collector.
            int percent = PwskUtils.getPreference(this).getInt(getString(R.string.pref_uhf_power_locator_key), 50);
            binding.readingSensitivitySlider.setProgress(percent);
            String labelText = getString(R.string.sensitivity_locating_title) + ": " + percent + " %";
            binding.readingSensitivityLabel.setText(labelText);
            binding.readingSensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the final slider position is saved and applied; a running scan is
                    // stopped first, and the user has to restart it.
                    Context context = getApplicationContext();
                    PwskUtils.getPreference(context).edit().putInt(context.getString(R.string.pref_uhf_power_locator_key), seekBar.getProgress()).apply();
                    String labelText = getString(R.string.sensitivity_locating_title) + ": " + seekBar.getProgress() + " %";
                    binding.readingSensitivityLabel.setText(labelText);
                    if (Collector.isScannerRunning())
                        stopScanner();
                    Collector.setPower(ToolroomUtils.getDevicePower(context, R.string.pref_uhf_power_locator_key));
                }
            });
            setContentView(binding.getRoot());
            // First refresh after 100 ms, then every 300 ms.
            refresher.schedule(refreshDistance, 100, 300);
            // Handlers are cleared before this activity's dispatcher is passed to the collector.
            Collector.clearHandlers();
            Collector.getInstance(this, ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_locator_key), false, true, dispatcher);
        } else {
            onMyBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home)
            // Respond to the action bar's Up/Home button: pop itself out of the activity stack
            onMyBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @SuppressLint("HandlerLeak")
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 25: {
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel tagModel = (CollectorTagModel) msg.obj;
                        // Rfid mode 0 compares the tag's TID, and any other mode its EPC, against
                        // the article's UHF code; reads of other tags are ignored.
                        final String valueFound = (ToolroomUtils.getRfidMode(context) == 0) ? tagModel.getTID() : tagModel.getEPC();
                        if (valueFound.equals(codeValue)) {
                            // The RSSI text is parsed with 100.0 as fallback and made positive
                            // before it is converted to a distance value.
                            distanceByRSSI = CollectorTagModel.getDistanceByRSSI(Math.abs(PwskUtils.toDouble(tagModel.getRssi(), 100.0)));
                            lastTimeSeen = Calendar.getInstance().getTimeInMillis();
                        }
                    }
                    break;
                }

                case 9: {
                    if (msg.obj instanceof String) {
                        String text = (String) msg.obj;
                        // Empty texts are not shown.
                        if (!text.isEmpty())
                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default: {
                    super.handleMessage(msg);
                }
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A collector hardware key toggles scanning the same way as the button, but only while UHF
        // is ready.
        if (ToolroomUtils.isUHFReady(this) && Collector.isCollectorKeyCode(-1, keyCode)) {
            toggleUHF();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopScanner() {
        if (soundPool != null)
            soundPool.stop(soundId);
        // Resets the bar at once rather than waiting for the next refresh.
        binding.tagDistance.setProgress(0);
        binding.scanner.setText(R.string.action_article_locate_start);
        Collector.stopScanner();
    }

    private void startScanner() {
        // Clears the previous reading, so a stale distance is not shown or beeped when scanning
        // resumes.
        distanceByRSSI = 0;
        lastTimeSeen = 0;

        Collector.startReadingMode();
        Collector.startScanner(true);

        binding.scanner.setText(R.string.action_article_locate_pause);
    }

    private void toggleUHF() {
        if (Collector.isScannerRunning())
            stopScanner();
        else
            startScanner();
    }
}
