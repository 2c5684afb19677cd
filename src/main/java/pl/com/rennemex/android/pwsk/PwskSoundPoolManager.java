/*
 * Plays short sound effects through one shared SoundPool held by a lazily created singleton.
 * getInstance builds the pool on first use, or again after release(), and loads every
 * SoundEffect's raw resource into fixedSoundIds. The play methods look up the loaded sound ID and
 * record the returned stream ID per effect in streamIds, which stopSound then uses. release()
 * frees the pool and empties both maps, so the next getInstance starts over.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;

public class PwskSoundPoolManager
{
    private static final String TAG = "PwskSoundPoolManager";

    public enum SoundEffect
    {
        BEEP_OK,
        BEEP_ERROR,
        CAMERA_SHUTTER
        // add more if needed
    }

    private static final float MIN_PLAY_RATE = 0.8f;
    private static final float DEFAULT_PLAY_RATE = 1f;
    private static final float DEFAULT_PLAY_VOLUME = 1f;

    private SoundPool soundPool;
    /**
     * Maps each effect to the sound ID returned by SoundPool.load; an effect missing here is
     * silently ignored by the play and stop methods.
     */
    private final Map<SoundEffect, Integer> fixedSoundIds = new EnumMap<>(SoundEffect.class);
    /**
     * Holds only the most recent stream ID per effect, because each play overwrites it; stopSound
     * can therefore stop only the latest playback of an effect.
     */
    private final Map<SoundEffect, Integer> streamIds = new EnumMap<>(SoundEffect.class);

    // === Singleton Holder ===
    private static class Holder {
        /**
         * The holder class is initialised on first access, so the JVM creates the single instance
         * lazily and only once.
         */
        private static final PwskSoundPoolManager INSTANCE = new PwskSoundPoolManager();
    }

    private PwskSoundPoolManager() {}

    public boolean isInitialized() {
        return soundPool != null;
    }

    public static PwskSoundPoolManager getInstance(Context context)
    {
        PwskSoundPoolManager manager = Holder.INSTANCE;

        // Sounds are loaded only on the call that builds the pool. If that call passes a null
        // context, the pool exists but stays empty until release() is called and getInstance runs
        // again.
        if (!manager.isInitialized())
        {
            manager.soundPool = new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .build())
                    .setMaxStreams(3)
                    .build();

            if (manager.isInitialized() && context != null)
            {
                // The application context is used for loading so the pool holds no reference to a
                // short-lived activity.
                Context appContext = context.getApplicationContext();

                manager.fixedSoundIds.put(SoundEffect.BEEP_OK, manager.soundPool.load(appContext, R.raw.beep_ok, 1 /* priority */));
                manager.fixedSoundIds.put(SoundEffect.BEEP_ERROR, manager.soundPool.load(appContext, R.raw.beep_error, 1 /* priority */));
                manager.fixedSoundIds.put(SoundEffect.CAMERA_SHUTTER, manager.soundPool.load(appContext, R.raw.camera_shutter, 1 /* priority */));
            }
        }

        return Holder.INSTANCE;
    }

    private float getClampedVolume(Float volume)
    {
        if (volume == null) {
            volume = DEFAULT_PLAY_VOLUME;
        }

        // Examples: null gives 1.0, 1.7 gives 1.0 and −0.2 gives 0.0.
        return Math.max(0f, Math.min(1f, volume));
    }

    public void playSound(SoundEffect effect, @Nullable Float volume)
    {
        if (isInitialized() && fixedSoundIds.containsKey(effect))
        {
            float volumeVal = getClampedVolume(volume);

            Integer soundId = fixedSoundIds.get(effect);
            // The arguments are the same volume for left and right, priority 1, loop 0 (play once)
            // and normal rate.
            streamIds.put(effect, soundPool.play(soundId, volumeVal, volumeVal, 1, 0, DEFAULT_PLAY_RATE));
        }
    }

    public void playSoundAtLevel(SoundEffect effect, @Nullable Integer level)
    {
        if (isInitialized()  && fixedSoundIds.containsKey(effect))
        {
            float volume = getClampedVolume((level == null)? DEFAULT_PLAY_VOLUME : level * 0.01f);

            Integer soundId = fixedSoundIds.get(effect);
            // The level is a percentage that sets both volume and pitch. Level 50 gives volume 0.5
            // and rate 1.3, level 0 gives volume 0 and rate 0.8, level 150 is clamped to volume 1
            // and rate 1.8, and null plays at volume 1 and rate 1.
            streamIds.put(effect, soundPool.play(soundId, volume, volume, 1, 0, (level != null)? volume + MIN_PLAY_RATE : DEFAULT_PLAY_RATE));
        }
    }

    public void stopSound(SoundEffect effect)
    {
        if (isInitialized() && fixedSoundIds.containsKey(effect))
        {
            Integer streamId = streamIds.get(effect);
            if (streamId != null) {
                soundPool.stop(streamId);
            }
        }
    }

    public void release()
    {
        if (isInitialized())
        {
            soundPool.release();
        }

        // These are reset even when the pool was already null, so a second release() call does
        // nothing harmful.
        soundPool = null;
        fixedSoundIds.clear();
        streamIds.clear();
    }
}
