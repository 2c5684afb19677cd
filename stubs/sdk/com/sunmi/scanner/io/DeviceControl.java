// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.scanner.io;

import android.os.RemoteException;

import com.sunmi.scanner.IDataControl;
import com.sunmi.scanner.IDeviceControl;
import com.sunmi.scanner.connector.DataReceiver;
import com.sunmi.scanner.entity.DataMap;

/**
 * Wraps a device control: passes the calls on and hands received data to a DataReceiver.
 */
public class DeviceControl {
    private final IDeviceControl control;

    public DeviceControl(IDeviceControl control) {
        this.control = control;
    }

    public String getDeviceId() throws RemoteException {
        return control.getDeviceId();
    }

    public boolean isOpen() throws RemoteException {
        return control.isOpen();
    }

    public int reOpen(DataMap dataMap) throws RemoteException {
        return control.reOpen(dataMap);
    }

    public int sendData(byte[] data) throws RemoteException {
        return control.sendData(data);
    }

    public int registerReceiverData(DataReceiver receiver) throws RemoteException {
        return control.registerReceiverData(new IDataControl.Stub() {
            @Override
            public void onDataReceived(byte[] raw) {
                receiver.onDataReceived(raw);
            }
        });
    }
}
