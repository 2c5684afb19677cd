/*
 * Runs a single, restartable one-shot timer on the main thread and calls a listener when it
 * expires. startTimeout cancels any pending timer and then posts a delayed callback, but only when
 * there is a listener and the delay is at least MIN_TIMEOUT_MILLIS. isTimeoutActive is shared
 * between the posted callback and stopTimeout, so a stopped or restarted timer never fires its old
 * listener.
 */
package pl.com.rennemex.android.pwsk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class PwskTimeoutManager
{
    private final long timeoutMillis;

    private final Handler timeoutHandler;
    private final AtomicBoolean isTimeoutActive = new AtomicBoolean(false);

    /**
     * The listener is held weakly so a pending timer does not keep it alive; if it has been
     * collected when the timer fires, nothing is called.
     */
    private WeakReference<OnTimeoutListener> listenerRef = null;

    /**
     * Example: with a 50 ms timeout and this limit of 100, startTimeout only cancels the previous
     * timer and never fires.
     */
    public static int MIN_TIMEOUT_MILLIS = 100;

    public PwskTimeoutManager(long timeoutMillis)
    {
        this.timeoutHandler = new Handler(Looper.getMainLooper());
        this.timeoutMillis = timeoutMillis;
    }

    public void startTimeout(@Nullable OnTimeoutListener listener)
    {
        stopTimeout();

        this.isTimeoutActive.set((listener != null) && (timeoutMillis >= MIN_TIMEOUT_MILLIS));

        if (this.isTimeoutActive.get())
        {
            this.listenerRef = new WeakReference<>(listener);

            timeoutHandler.postDelayed(() ->
            {
                if (this.isTimeoutActive.get())
                {
                    // Stopping before notifying clears the active flag first, so the listener can
                    // call startTimeout again from onTimeout without its new timer being treated
                    // as the old one.
                    stopTimeout();

                    OnTimeoutListener timedOutListener = listenerRef.get();
                    listenerRef = null;
                    if (timedOutListener != null)
                    {
                        timedOutListener.onTimeout();
                    }
                }
                else
                {
                    listenerRef = null;
                }
            }, timeoutMillis);
        }
    }

    public void stopTimeout()
    {
        if (this.isTimeoutActive.get())
        {
            // the handler only carries this manager's timeout callbacks
            this.timeoutHandler.removeCallbacksAndMessages(null);

            this.isTimeoutActive.set(false);
        }
    }

    public interface OnTimeoutListener
    {
        void onTimeout();
    }
}
