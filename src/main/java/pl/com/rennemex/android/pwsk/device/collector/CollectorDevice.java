/*
 * Base reader that turns every state change into Handler messages. Subclasses talk to hardware and
 * call setState, which swaps the volatile state under a lock, beeps on tag reads when the buzzer
 * is on, filters repeated tags, and forwards the code (with a payload for some states) to every
 * registered handler. Scanner states also guard against late events, so a tag, running or paused
 * report arriving after termination began does not undo it. Lifecycle hooks and hardware calls are
 * empty or return zero here and are meant to be overridden.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.PwskTracer;

public class CollectorDevice implements CollectorDeviceInterface {

    private static final String TAG = CollectorDevice.class.getSimpleName();
    private final Object lock = new Object();
    /**
     * Held weakly so the reader does not keep a Context alive; getContext and getString must cope
     * with null once it is collected.
     */
    private final WeakReference<Context> context;
    private final ArrayList<Handler> handlers = new ArrayList<>();
    /**
     * Tags already reported since the last STATE_SCANNER_START, compared with CollectorTagModel's
     * equals and hashCode; only that state clears it.
     */
    private final HashSet<CollectorTagModel> tags = new HashSet<>();
    /**
     * States that trigger a beep; only tag reads at present.
     */
    private final Set<Integer> soundStateConsumers = new HashSet<>(List.of(
            STATE_SCANNER_TAG
    ));
    private int soundDelay = 0;
    private PwskSoundPoolManager soundManager;
    /**
     * When true, every tag read is forwarded, even if it was already seen in this scan.
     */
    private boolean unconditionally;
    private boolean nonStopScanner;
    private boolean connected;
    private boolean inReadingMode;
    private int power;
    /**
     * Volatile so scanning threads see updates; setState still takes lock so that reading the old
     * value and writing the new one happen together.
     */
    private volatile int state;

    public CollectorDevice(Context context, int power) {
        this.context = new WeakReference<>(context);
        this.unconditionally = false;
        this.nonStopScanner = true;
        this.connected = false;
        this.inReadingMode = false;
        this.power = power;
        this.state = STATE_DEVICE_UNINITIALIZED;
    }

    public Context getContext() {
        return context.get();
    }

    @Override
    public String getDeviceModel() {
        return "";
    }

    public void activateBuzzer() {
        this.soundManager = PwskSoundPoolManager.getInstance(getContext());
    }

    public void deactivateBuzzer() {
        if (soundManager != null) {
            soundManager.release();
        }
        soundManager = null;
    }

    public String getString(int stringId) {
        // Returns an empty string when the context has been collected or the resource id is 0, so
        // failure messages degrade to empty text rather than throwing.
        return (getContext() == null || stringId == 0) ? "" : getContext().getString(stringId);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onDestroy() {
        deactivateBuzzer();
        setConnected(false);
    }

    @Override
    public void scanner(boolean nonStop) {
        setNonStopScanner(nonStop);
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public boolean isInReadingMode() {
        return inReadingMode;
    }

    public boolean isNonStopScanner() {
        return nonStopScanner;
    }

    public void setNonStopScanner(boolean nonStopScanner) {
        this.nonStopScanner = nonStopScanner;
    }

    public void setUnconditionally(boolean unconditionally) {
        this.unconditionally = unconditionally;
    }

    public boolean isLocating() {
        return state == STATE_LOCATOR_RUNNING;
    }

    public boolean isScanning() {
        // Copies the volatile field once so all three comparisons test the same value.
        int state = this.state;
        return state == STATE_SCANNER_RUNNING
                || state == STATE_SCANNER_TAG
                || state == STATE_SCANNER_PAUSED;
    }

    public void setInReadingMode(boolean readingMode) {
        this.inReadingMode = readingMode;
    }

    public void switchInReadingMode() {
        inReadingMode = !inReadingMode;
    }

    @Override
    public void startInventory() {
        this.setInReadingMode(true);
    }

    @Override
    public void stopInventory() {
        this.setInReadingMode(false);
    }

    public ArrayList<Handler> getHandlers() {
        return handlers;
    }

    /**
     * Message.sendToTarget queues the message on each handler's Looper, so receivers run on their
     * own thread, not the one that called setState. Null entries in the list are skipped.
     */
    private void sendMessage(int what, Object obj) {
        handlers.stream().filter(Objects::nonNull)
                .forEach((h) -> h.obtainMessage(what, obj).sendToTarget());
    }

    private void sendMessage(int what) {
        handlers.stream().filter(Objects::nonNull)
                .forEach((h) -> h.obtainMessage(what).sendToTarget());
    }

    public int getState() {
        return state;
    }

    /**
     * Only some states carry a payload in obj: a tag read (CollectorTagModel), a failure (message
     * text), scanner start, locator distance and a write result. The beep below plays before the
     * duplicate check, so every read of a tag sounds, even when no message is sent.
     */
    public void setState(int state, Object obj) {
        int oldState;
        synchronized (lock) {
            oldState = this.state;
            this.state = state;
        }
        if (soundManager != null && soundStateConsumers.contains(state)) {
            soundManager.playSound(PwskSoundPoolManager.SoundEffect.BEEP_OK, 0.5F);
        }
        switch (state) {
        case CollectorDeviceInterface.STATE_SCANNER_TAG:
            // A tag reported after termination began is dropped and the state is put back to
            // terminating, so the scanning loop still sees its exit condition.
            if (obj instanceof CollectorTagModel tag) {
                PwskTracer.logUHF(TAG, "UHF: " + tag);
                if (oldState == CollectorDeviceInterface.STATE_SCANNER_TERMINATING) {
                    this.state = CollectorDeviceInterface.STATE_SCANNER_TERMINATING;
                    break;
                }
                // Short-circuit order matters: with unconditionally on, the tag is never added to
                // the set.
                if (unconditionally || tags.add(tag)) {
                    sendMessage(state, obj);
                }
            }
            break;
        case CollectorDeviceInterface.STATE_SCANNER_PAUSED:
            // A pause arriving during or after termination restores the old state instead, so a
            // late pause cannot revive a finished scan.
            if (oldState == CollectorDeviceInterface.STATE_SCANNER_TERMINATING
                    || oldState == CollectorDeviceInterface.STATE_SCANNER_TERMINATED) {
                this.state = oldState;
                break;
            }
            if (oldState != CollectorDeviceInterface.STATE_SCANNER_PAUSED) {
                PwskTracer.logUHF(TAG, "UHF: paused");
            }
            sendMessage(state);
            break;
        // No message is sent here; listeners hear only the STATE_SCANNER_TERMINATED that follows
        // once the loop ends.
        case CollectorDeviceInterface.STATE_SCANNER_TERMINATING:
            if (oldState != CollectorDeviceInterface.STATE_SCANNER_TERMINATING) {
                PwskTracer.logUHF(TAG, "UHF: terminating...");
            }
            break;
        case CollectorDeviceInterface.STATE_SCANNER_TERMINATED:
            if (oldState != CollectorDeviceInterface.STATE_SCANNER_TERMINATED) {
                PwskTracer.logUHF(TAG, "UHF: terminated");
            }
            // Resets scan options, so the next scan runs single-shot and unpaused-reading off
            // unless the caller sets them again.
            setNonStopScanner(false);
            setInReadingMode(false);
            sendMessage(state);
            break;
        case CollectorDeviceInterface.STATE_SCANNER_START:
            // Starting a scan forgets the tags from the previous one, so they can be reported
            // again.
            tags.clear();
            if (oldState != CollectorDeviceInterface.STATE_SCANNER_START) {
                PwskTracer.logUHF(TAG, "UHF: start scanning");
            }
            sendMessage(state, obj);
            break;
        case CollectorDeviceInterface.STATE_SCANNER_RUNNING:
            if (oldState == CollectorDeviceInterface.STATE_SCANNER_TERMINATING) {
                this.state = CollectorDeviceInterface.STATE_SCANNER_TERMINATING;
                break;
            }
            sendMessage(state);
            break;
        case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
            if (oldState != CollectorDeviceInterface.STATE_DEVICE_FAILURE) {
                PwskTracer.logUHF(TAG, "UHF: (error) " + obj);
            }
            sendMessage(state, obj);
            break;
        case CollectorDeviceInterface.STATE_DEVICE_READY:
            if (oldState != CollectorDeviceInterface.STATE_DEVICE_READY) {
                PwskTracer.logUHF(TAG, "UHF: ready");
            }
            sendMessage(state);
            break;
        // No break: a locator distance falls through and is sent with its payload, like a write
        // result.
        case CollectorDeviceInterface.STATE_LOCATOR_RUNNING:
            PwskTracer.logUHF(TAG, "UHF: locator running" + (obj == null ? "" : " distance " + obj));
        case CollectorDeviceInterface.STATE_TAG_WRITE_DONE:
            sendMessage(state, obj);
            break;
        // Covers locator start and stop and any other code; the message carries no payload.
        default:
            sendMessage(state);
        }
    }

    @Override
    public int getDevicePower() {
        return 0;
    }

    @Override
    public int getDeviceTemperature() {
        return 0;
    }

    @Override
    public void led() {
        /* Override to turn on or turn off device led indicator
         */
    }

    @Override
    public void onDisconnect() {
        /* Override with code executed on a device disconnection
         */
    }

    @Override
    public void onInitDevice() {
        /* Override with code executed on a device very first start
         */
    }

    @Override
    public void onConnect() {
        /* Override with code executed on a device connection
         */
    }

    @Override
    public void locator(boolean on, String epc) {
        /* Override with code executed on turning on/off a device locator function
         */
    }

    @Override
    public void writeTag(CollectorTagModel tag, CollectorTagModel newTag) {
        /* Override with code executed on writing an RFID tag
         */
    }

}
