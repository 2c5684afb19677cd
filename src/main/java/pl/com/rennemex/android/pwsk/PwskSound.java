/*
 * Plays short confirmation and error beeps through one shared SoundPool. build must run first: it
 * creates a pool limited to one stream and loads both sounds, mapping beepOK and beepError to the
 * pool's sound IDs in soundMap. Until then playSound does nothing, and playback volume follows the
 * current music stream level.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class PwskSound {

    /**
     * Codes passed to playSound; they are keys of soundMap, not SoundPool sound IDs.
     */
    public static final int beepOK    = 1;
    public static final int beepError = 2;

    private final static HashMap<Integer, Integer> soundMap = new HashMap<>();

    private static SoundPool soundPool = null;
    private static AudioManager audioManager = null;

    public static void build(Context context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setMaxStreams(1)
                .build();

        soundMap.put(beepOK   , soundPool.load(context, R.raw.beep_ok   , 1));
        soundMap.put(beepError, soundPool.load(context, R.raw.beep_error, 1));
    }

    /**
     * Uses the music stream's level as a fraction for both channels, so 7 of 15 gives about 0.47.
     * Unknown codes are ignored, and since SoundPool loads sounds asynchronously, a call made
     * right after build may play nothing.
     */
    public static void playSound(final int code) {
        if ((audioManager != null) && (soundPool != null)) {
            float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            try {
                Integer sound = soundMap.get(code);

                if (sound != null) {
                    soundPool.play(sound, volume, volume, 1, 0, 1f);
                }
            } catch (Exception ignored) {}
        }
    }
}
