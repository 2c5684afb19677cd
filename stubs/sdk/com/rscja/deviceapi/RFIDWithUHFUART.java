// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi;

import android.content.Context;

import stub.StubInput;

public class RFIDWithUHFUART extends StubUhfReader {

    public interface LocationCallback {
        void onLocation(int value, int bank);
    }

    private static RFIDWithUHFUART instance;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    private volatile boolean locating;

    /**
     * When the EPC is among the tags given to the run, reports it at full strength (100) on a
     * background thread every 200 ms until stopLocation, as a locator keeps reporting a tag in range;
     * otherwise reports nothing.
     */
    public boolean startLocation(Context context, String epc, int bank, int ptr, LocationCallback callback) {
        locating = true;
        if (hasTag(epc)) {
            Thread reports = new Thread(() -> {
                while (locating) {
                    callback.onLocation(100, bank);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            reports.setDaemon(true);
            reports.start();
        }
        return true;
    }

    public boolean stopLocation() {
        locating = false;
        return true;
    }

    /**
     * Writes to a tag in range, so it succeeds when the run gives at least one tag.
     */
    public boolean writeData(String accessPassword, int bank, int ptr, int count, String data) {
        return !StubInput.rfidTags().isEmpty();
    }

    public boolean lockMem(String accessPassword, String lockCode) {
        return !StubInput.rfidTags().isEmpty();
    }

    private boolean hasTag(String epc) {
        for (String[] tag : StubInput.rfidTags()) {
            if (tag[0].equalsIgnoreCase(epc)) {
                return true;
            }
        }
        return false;
    }
}
