// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.rfid;

import android.content.Context;

/**
 * Connecting succeeds at once and gives a helper; disconnecting drops it.
 */
public class RFIDManager {
    private static final RFIDManager instance = new RFIDManager();

    private volatile RFIDHelper helper;
    private volatile boolean printLog;

    public static RFIDManager getInstance() {
        return instance;
    }

    public boolean isConnect() {
        return helper != null;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    boolean isPrintLog() {
        return printLog;
    }

    public boolean connect(Context context) {
        helper = new RFIDHelper(this);
        return true;
    }

    public void disconnect() {
        helper = null;
    }

    public RFIDHelper getHelper() {
        return helper;
    }
}
