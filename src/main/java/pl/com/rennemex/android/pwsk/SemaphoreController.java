/*
 * Couples an on/off flag with semaphore permits: each setOn(true) adds one permit, setOn(false)
 * removes all of them, and tryAcquire takes one without blocking, so two setOn(true) calls in a
 * row allow two acquisitions.
 */
package pl.com.rennemex.android.pwsk;

import java.util.concurrent.Semaphore;

public class SemaphoreController {

    private final Semaphore semaphore;
    private boolean isOn;

    public SemaphoreController(boolean state) {
        semaphore = new Semaphore(0);
        setOn(state);
    }

    public synchronized void setOn(boolean feel) {
        isOn = feel;

        if (isOn) {
            semaphore.release();
        } else {
            semaphore.drainPermits();
        }
    }
    public synchronized boolean isOn() {
        return isOn;
    }

    public boolean tryAcquire() {
        return semaphore.tryAcquire();
    }

    public void release() {
        semaphore.release();
    }
}
