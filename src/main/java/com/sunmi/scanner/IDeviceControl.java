/*
 * Exposes five calls on a device over a binder: getDeviceId returns its id, isOpen reports whether
 * it is open, reOpen takes an optional DataMap, sendData takes raw bytes, and registerReceiverData
 * takes an IDataControl to receive bytes back. Each call is synchronous. The Proxy writes the
 * interface token and arguments, transacts with the method's code (1 to 5), then reads an
 * exception marker followed by the result. Stub.onTransact reads the arguments in the same order,
 * calls the implementation, and writes the marker and the result. A shared fallback answers when
 * the remote leaves a code unhandled, and Default returns null, false or 0.
 */
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.scanner.entity.DataMap;

public interface IDeviceControl extends IInterface {
    String getDeviceId() throws RemoteException;

    boolean isOpen() throws RemoteException;

    int reOpen(DataMap dataMap) throws RemoteException;

    int sendData(byte[] raw) throws RemoteException;

    int registerReceiverData(IDataControl control) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceControl {
        private static final String DESCRIPTOR = "com.sunmi.scanner.IDeviceControl";
        /**
         * Codes 1 to 5 must match the cases in onTransact, since the code alone picks which method
         * runs on the receiving side.
         */
        static final int TRANSACTION_getDeviceId = 1;
        static final int TRANSACTION_isOpen = 2;
        static final int TRANSACTION_reOpen = 3;
        static final int TRANSACTION_sendData = 4;
        static final int TRANSACTION_registerReceiverData = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IDeviceControl ? (IDeviceControl) iin : new Stub.Proxy(binder);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = this.getDeviceId();
                    // The marker goes before the value because the Proxy calls readException
                    // before readString; swapping them would misalign the reply.
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean open = this.isOpen();
                    reply.writeNoException();
                    // The boolean travels as an int: true as 1, false as 0.
                    reply.writeInt(open ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    DataMap dataMap;
                    // A leading int says whether a DataMap follows. Nonzero means one was written
                    // and is rebuilt through its CREATOR. 0 means the caller passed null, so
                    // reOpen receives null and no DataMap bytes are read.
                    if (0 != data.readInt()) {
                        dataMap = DataMap.CREATOR.createFromParcel(data);
                    } else {
                        dataMap = null;
                    }

                    int reOpenResult = this.reOpen(dataMap);
                    reply.writeNoException();
                    reply.writeInt(reOpenResult);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray rebuilds the array the Proxy wrote with writeByteArray; a
                    // null array sent by the caller comes back as null.
                    byte[] raw = data.createByteArray();
                    int sendResult = this.sendData(raw);
                    reply.writeNoException();
                    reply.writeInt(sendResult);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's IDataControl arrives as a binder. Wrapping it with asInterface
                    // gives registerReceiverData an object whose onDataReceived calls go to that
                    // binder's owner, or null if none was passed.
                    IDataControl control = IDataControl.Stub.asInterface(data.readStrongBinder());
                    int registerResult = this.registerReceiverData(control);
                    reply.writeNoException();
                    reply.writeInt(registerResult);
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDeviceControl {
            private IBinder mRemote;
            /**
             * Static and shared by every Proxy; it is null until setDefaultImpl installs the first
             * non-null fallback.
             */
            public static IDeviceControl sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String deviceId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A false status means the remote did not handle this code; with a fallback
                    // present, its id is returned and the reply is never read.
                    boolean _status = this.mRemote.transact(TRANSACTION_getDeviceId, _data, _reply, 0);
                    if (!_status && IDeviceControl.Stub.getDefaultImpl() != null) {
                        deviceId = IDeviceControl.Stub.getDefaultImpl().getDeviceId();
                        return deviceId;
                    }

                    _reply.readException();
                    // Valid only after readException returns, since the reply starts with the
                    // exception marker that onTransact writes.
                    deviceId = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return deviceId;
            }

            public boolean isOpen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean open;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isOpen, _data, _reply, 0);
                    if (!_status && IDeviceControl.Stub.getDefaultImpl() != null) {
                        open = IDeviceControl.Stub.getDefaultImpl().isOpen();
                        return open;
                    }

                    _reply.readException();
                    // Reverses the encoding written by onTransact: a reply int of 1 gives true, 0
                    // gives false, and any other nonzero value also gives true.
                    open = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return open;
            }

            public int reOpen(DataMap dataMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null DataMap is sent as the int 1 followed by its own fields,
                    // while null is sent as the single int 0, matching the check in onTransact.
                    if (dataMap != null) {
                        _data.writeInt(1);
                        dataMap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_reOpen, _data, _reply, 0);
                    if (!_status && IDeviceControl.Stub.getDefaultImpl() != null) {
                        // The fallback is called with the caller's own DataMap argument, not one
                        // rebuilt from the parcel.
                        result = IDeviceControl.Stub.getDefaultImpl().reOpen(dataMap);
                        return result;
                    }

                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    // The finally block runs even on the fallback return, so both parcels are
                    // recycled before the method exits.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int sendData(byte[] raw) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written together with its length, so the receiver rebuilds one
                    // of the same size; its contents are not inspected here.
                    _data.writeByteArray(raw);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendData, _data, _reply, 0);
                    if (!_status && IDeviceControl.Stub.getDefaultImpl() != null) {
                        result = IDeviceControl.Stub.getDefaultImpl().sendData(raw);
                        return result;
                    }

                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int registerReceiverData(IDataControl control) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder of control is written to the parcel; a null control is
                    // written as a null binder.
                    IBinder _iBinder = control != null ? control.asBinder() : null;
                    _data.writeStrongBinder(_iBinder);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerReceiverData, _data, _reply, 0);
                    if (!_status && IDeviceControl.Stub.getDefaultImpl() != null) {
                        result = IDeviceControl.Stub.getDefaultImpl().registerReceiverData(control);
                        return result;
                    }

                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }

        public static boolean setDefaultImpl(IDeviceControl impl) {
            // Keeps only the first non-null fallback; a null argument or a second call returns
            // false and changes nothing.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDeviceControl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation: getDeviceId returns null, isOpen returns false, and the three int
     * methods return 0, which is what callers get when it is the registered fallback.
     */
    public static class Default implements IDeviceControl {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public String getDeviceId() throws RemoteException {
            return null;
        }

        public boolean isOpen() throws RemoteException {
            return false;
        }

        public int reOpen(DataMap dataMap) throws RemoteException {
            return 0;
        }

        public int sendData(byte[] raw) throws RemoteException {
            return 0;
        }

        public int registerReceiverData(IDataControl control) throws RemoteException {
            return 0;
        }
    }
}
