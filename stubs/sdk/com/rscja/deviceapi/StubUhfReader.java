// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import stub.StubInput;

/**
 * What RFIDWithUHFUART and RFIDWithUHFA4 share. Each inventory start reads the tags named by the
 * system property stub.rfid.tags (see stub.StubInput). With an inventory callback set they go to
 * it on a background thread, otherwise readTagFromBuffer returns them one by one, then null.
 */
public abstract class StubUhfReader {

    public interface InventoryCallback {
        void onTag(UHFTAGInfo info);
    }

    private final Queue<UHFTAGInfo> buffer = new ConcurrentLinkedQueue<>();
    private volatile InventoryCallback inventoryCallback;
    private volatile boolean inventorying;
    private boolean epcAndTidMode;
    private int power;

    public boolean init(Context context) {
        return true;
    }

    public boolean setPower(int power) {
        this.power = power;
        return true;
    }

    public int getPower() {
        return power;
    }

    /**
     * Tags carry their TID only in this mode.
     */
    public boolean setEPCAndTIDMode() {
        epcAndTidMode = true;
        return true;
    }

    public void setInventoryCallback(InventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    public boolean startInventoryTag() {
        inventorying = true;
        for (String[] tag : StubInput.rfidTags()) {
            buffer.add(new UHFTAGInfo(tag[0], epcAndTidMode ? tag[1] : null, tag[2], "1"));
        }
        InventoryCallback callback = inventoryCallback;
        if (callback != null) {
            new Thread(() -> {
                UHFTAGInfo info;
                while (inventorying && (info = buffer.poll()) != null) {
                    callback.onTag(info);
                }
            }).start();
        }
        return true;
    }

    public boolean stopInventory() {
        inventorying = false;
        buffer.clear();
        return true;
    }

    public boolean isInventorying() {
        return inventorying;
    }

    public UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }
}
