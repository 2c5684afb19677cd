/*
 * Plays a beep whose loudness and pitch scale with a percentage. The sound is loaded into a
 * single-stream SoundPool on first use and reused until release, which frees the pool so that a
 * later playSound builds it afresh.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

public class DistanceSoundHelper {
    private static final String TAG = DistanceSoundHelper.class.getSimpleName();

    private static final float VOLUME_ADJUSTMENT_FACTOR = 2f;
    private static final float VOLUME_OFFSET = 0.5f;
    private static final int MAX_SOUND_STREAMS = 1;
    private static final int SOUND_PRIORITY = 1;
    private final Context context;
    private SoundPool soundPool;
    private int soundId;

    public DistanceSoundHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void playSound(int percentage) {
        // Clamps the percentage to 0..1; for example, 150 gives 1.0 and -20 gives 0.
        float volume = (float) percentage / 100;
        volume = Math.min(1f, volume);
        volume = Math.max(0f, volume);

        try {
            if (soundPool == null) {
                soundPool = new SoundPool.Builder().setMaxStreams(MAX_SOUND_STREAMS).build();
                soundId = soundPool.load(context, R.raw.beep_ok, SOUND_PRIORITY);
            }
            // The rate is 0.5 + volume/2, so 0% plays at half speed and 100% at normal speed; 40
            // gives 0.7. A loop value of 0 plays the beep once.
            soundPool.play(soundId, volume, volume, SOUND_PRIORITY, 0, VOLUME_OFFSET + volume / VOLUME_ADJUSTMENT_FACTOR);

        } catch (Exception e) {
            Log.e(TAG, "Error playing sound", e);
            // Dropping the pool on failure makes the next call build and load it again.
            soundPool = null;
        }
    }

    public void stopSound() {
        if (soundPool != null) {
            soundPool.stop(soundId);
        }
    }

    public void release() {

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = 0;
        }
    }
}
