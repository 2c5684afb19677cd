// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.scanner.manager;

import android.os.RemoteException;

import com.sunmi.scanner.IDeviceCallback;
import com.sunmi.scanner.IDeviceControl;
import com.sunmi.scanner.connector.InitStatusCallback;
import com.sunmi.scanner.connector.ScanResultCallback;
import com.sunmi.scanner.entity.DataMap;
import com.sunmi.sdk.ServiceConnectStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scanner service counts as connected as soon as a listener is added. An opened device is an
 * IDeviceControl.Default: it takes commands and never sends data, so no code is scanned.
 */
public abstract class AbstractScanManager {
    private final List<ServiceConnectStatus> connectStatuses = new CopyOnWriteArrayList<>();

    public abstract boolean init(InitStatusCallback callback);

    public abstract void setScanResultCallback(ScanResultCallback callback);

    public abstract void start();

    public abstract void stop();

    public abstract void unRegisterScanResultCallback();

    public abstract String version();

    public abstract void release();

    public abstract void setParams(Map<String, String> params);

    public void addServiceConnectStatus(ServiceConnectStatus status) {
        connectStatuses.add(status);
        status.onServiceConnected();
    }

    public void removeServiceConnectStatus(ServiceConnectStatus status) {
        connectStatuses.remove(status);
    }

    public int openDevice(int type, DataMap dataMap, IDeviceCallback callback) throws RemoteException {
        callback.onSuccess(new IDeviceControl.Default());
        return 0;
    }

    public void closeDevice(String deviceId) {
    }
}
