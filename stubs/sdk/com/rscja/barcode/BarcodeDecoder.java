// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.List;

import stub.StubInput;

/**
 * Each startScan reads the barcodes named by the system property stub.barcodes (see
 * stub.StubInput) and decodes the next one, as one trigger pull reads one code: the first scan
 * gives the first line, the second the second, and after the last line it starts over. The code
 * goes to the decode callback on a background thread, as result code 1. With no barcodes nothing
 * is decoded.
 */
public class BarcodeDecoder {

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }

    private volatile DecodeCallback decodeCallback;
    private volatile boolean scanning;
    private int scans;

    public boolean open(Context context) {
        return true;
    }

    public void close() {
        scanning = false;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public synchronized void startScan() {
        List<String> barcodes = StubInput.barcodes();
        if (barcodes.isEmpty()) {
            return;
        }
        String barcode = barcodes.get(scans++ % barcodes.size());
        scanning = true;
        new Thread(() -> {
            DecodeCallback callback = decodeCallback;
            if (scanning && callback != null) {
                callback.onDecodeComplete(new BarcodeEntity(1, barcode, 0));
            }
        }).start();
    }

    public void stopScan() {
        scanning = false;
    }
}
