/*
 * A Runnable base whose subclasses override run, poll isCancel for thread interruption, and report
 * progress by posting integer-coded messages to a weakly held Handler.
 */
package pl.com.rennemex.android.pwsk;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class BaseRunnable implements Runnable {

    private WeakReference<Handler> handler;

    public BaseRunnable(Handler handler) {
        setHandler(handler);
    }

    public boolean isCancel() {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {

    }

    /**
     * Messages are dropped silently once the Handler has been collected or was set to null.
     */
    public void sendMessage(int what) {
        if (getHandler() != null) {
            getHandler().obtainMessage(what).sendToTarget();
        }
    }

    public void sendMessage(int what, Object obj) {
        if (getHandler() != null) {
            getHandler().obtainMessage(what, obj).sendToTarget();
        }
    }

    public Handler getHandler() {
        return handler.get();
    }

    public void setHandler(Handler handler) {
        this.handler = new WeakReference<>(handler);
    }
}
