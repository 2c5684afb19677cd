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

    /**
     * When the EPC is among the tags given to the run, reports it once at full strength (100) on a
     * background thread; otherwise reports nothing.
     */
    public boolean startLocation(Context context, String epc, int bank, int ptr, LocationCallback callback) {
        if (hasTag(epc)) {
            new Thread(() -> callback.onLocation(100, bank)).start();
        }
        return true;
    }

    public boolean stopLocation() {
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
