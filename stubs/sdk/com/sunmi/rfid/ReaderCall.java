// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.rfid;

import com.sunmi.rfid.entity.DataParameter;

public abstract class ReaderCall {
    public abstract void onSuccess(byte cmd, DataParameter params);

    public abstract void onTag(byte cmd, byte state, DataParameter tag);

    public abstract void onFailed(byte cmd, byte errorCode, String msg);
}
