/*
 * Base for background tasks that report back: run does nothing here, and sendMessage posts a code,
 * optionally with an object, to a weakly held Handler.
 */
package pl.com.rennemex.android.pwsk;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class PwskHandlerRunnable implements Runnable {

    /**
     * Weak so a pending task does not keep the Handler alive; once it is collected, messages are
     * dropped silently.
     */
    private WeakReference<Handler> handlerRef;

    public PwskHandlerRunnable(final Handler handler) {
        setHandler(handler);
    }

    /**
     * Reads the interrupt flag of the calling thread, so it is meaningful only from inside run.
     */
    public boolean isCanceled() {
        return Thread.currentThread().isInterrupted();
    }

    public void sendMessage(final int what) {
        if (getHandler() != null)
            getHandler().obtainMessage(what).sendToTarget();
    }

    public void sendMessage(final int what, final Object arg1) {
        if (getHandler() != null)
            getHandler().obtainMessage(what, arg1).sendToTarget();
    }

    public Handler getHandler() {
        return handlerRef.get();
    }

    public void setHandler(final Handler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    @Override
    public void run() {
    }
}
