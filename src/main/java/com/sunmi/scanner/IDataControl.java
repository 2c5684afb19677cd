/*
 * Passes a single byte array to an onDataReceived implementation through a binder, locally or
 * across processes. Stub receives: its onTransact checks the interface token, rebuilds the array
 * and calls onDataReceived. Proxy sends: it writes the token and the array into a pooled Parcel
 * and makes a synchronous call. It falls back to a shared default implementation when the remote
 * does not handle the call. Default ignores the data.
 */
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataControl extends IInterface {
    void onDataReceived(byte[] raw) throws RemoteException;

    public static abstract class Stub extends Binder implements IDataControl {
        private static final String DESCRIPTOR = "com.sunmi.scanner.IDataControl";
        static final int TRANSACTION_onDataReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IDataControl ? (IDataControl) iin : new Stub.Proxy(binder);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] raw = data.createByteArray();
                    this.onDataReceived(raw);
                    reply.writeNoException();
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

        private static class Proxy implements IDataControl {
            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy of this interface; it stays null until
             * setDefaultImpl is called.
             */
            public static IDataControl sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onDataReceived(byte[] raw) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(raw);
                    // Flags 0 make this a two-way call: the thread blocks until the remote
                    // onTransact has written its reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_onDataReceived, _data, _reply, 0);
                    if (!_status && IDataControl.Stub.getDefaultImpl() != null) {
                        IDataControl.Stub.getDefaultImpl().onDataReceived(raw);
                        return;
                    }

                    // Throws if the reply holds an exception rather than the no-exception marker
                    // that onTransact writes after onDataReceived returns.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including the early fallback return and a thrown RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IDataControl impl) {
            // Only the first non-null implementation is kept; a null argument or any later call
            // leaves the fallback unchanged and returns false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDataControl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public static class Default implements IDataControl {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void onDataReceived(byte[] raw) throws RemoteException {
        }
    }
}
