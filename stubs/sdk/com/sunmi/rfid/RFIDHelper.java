// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.rfid;

import com.sunmi.rfid.entity.DataParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.StubInput;

/**
 * The connected reader. Each inventory round reads the tags named by the system property
 * stub.rfid.tags (see stub.StubInput), reports each through onTag and ends with onSuccess, on one
 * background thread. Calls go to the operation call when one is set, else to the registered call.
 */
public class RFIDHelper {
    private static final byte CMD_REAL_TIME_INVENTORY = (byte) 0x89;
    private static final byte CMD_INVENTORY = (byte) 0x80;
    private static final byte CMD_ACCESS_EPC_MATCH = (byte) 0x85;
    private static final byte CMD_READ_TAG = (byte) 0x81;

    public final int RETRY_TIME = 3;

    private final RFIDManager manager;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private volatile ReaderCall readerCall;
    private volatile ReaderCall optCall;
    private volatile boolean impinjFastTid;
    private volatile String accessEpcMatch;
    private byte outputPower;

    RFIDHelper(RFIDManager manager) {
        this.manager = manager;
    }

    /**
     * A built-in reader.
     */
    public int getScanModel() {
        return 102;
    }

    public boolean isPrintLog() {
        return manager.isPrintLog();
    }

    public RFIDHelper getScan() {
        return this;
    }

    public void setOutputAllPower(byte outputPower) {
        this.outputPower = outputPower;
    }

    public void setImpinjFastTid(boolean open, boolean save) {
        this.impinjFastTid = open;
    }

    public void registerReaderCall(ReaderCall readerCall) {
        this.readerCall = readerCall;
    }

    public void unregisterReaderCall() {
        this.readerCall = null;
    }

    public ReaderCall getReaderCall() {
        return readerCall;
    }

    public ReaderCall getOptCall() {
        return optCall;
    }

    public void setOptCall(ReaderCall optCall) {
        this.optCall = optCall;
    }

    /**
     * With fast TID on, tag_epc holds the EPC, four filler characters and the TID, which is how
     * the app reads it.
     */
    public void realTimeInventory(byte repeat) {
        worker.execute(() -> {
            long start = System.currentTimeMillis();
            for (String[] tag : StubInput.rfidTags()) {
                DataParameter data = new DataParameter();
                data.put("tag_epc", impinjFastTid && tag[1] != null ? tag[0] + "0000" + tag[1] : tag[0]);
                data.put("tag_rssi", tag[2]);
                ReaderCall call = target();
                if (call != null) {
                    call.onTag(CMD_REAL_TIME_INVENTORY, (byte) 1, data);
                }
            }
            // A round takes a moment, so rounds started again from onSuccess do not spin.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            DataParameter result = new DataParameter();
            result.put("start_time", start);
            result.put("end_time", System.currentTimeMillis());
            success(CMD_REAL_TIME_INVENTORY, result);
        });
    }

    /**
     * A plain inventory round reports only its end.
     */
    public void inventory(byte repeat) {
        worker.execute(() -> success(CMD_INVENTORY, new DataParameter()));
    }

    public void cancelAccessEpcMatch() {
        accessEpcMatch = null;
        worker.execute(() -> success(CMD_ACCESS_EPC_MATCH, new DataParameter()));
    }

    public void setAccessEpcMatch(byte length, byte[] epc) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < (length & 0xFF); i++) {
            hex.append(String.format("%02X", epc[i]));
        }
        accessEpcMatch = hex.toString();
        worker.execute(() -> success(CMD_ACCESS_EPC_MATCH, new DataParameter()));
    }

    /**
     * Reads the TID of the matched tag as tag_data; it fails when no given tag matches or the
     * tag has no TID.
     */
    public void readTag(byte memoryBank, byte wordAdd, byte wordCnt, byte[] password) {
        String epc = accessEpcMatch;
        worker.execute(() -> {
            for (String[] tag : StubInput.rfidTags()) {
                if (tag[0].equalsIgnoreCase(epc) && tag[1] != null) {
                    DataParameter data = new DataParameter();
                    data.put("tag_epc", tag[0]);
                    data.put("tag_data", tag[1]);
                    success(CMD_READ_TAG, data);
                    return;
                }
            }
            ReaderCall call = target();
            if (call != null) {
                call.onFailed(CMD_READ_TAG, (byte) 1, "No tag " + epc + " in range");
            }
        });
    }

    private ReaderCall target() {
        ReaderCall call = optCall;
        return call != null ? call : readerCall;
    }

    private void success(byte cmd, DataParameter data) {
        ReaderCall call = target();
        if (call != null) {
            call.onSuccess(cmd, data);
        }
    }
}
