/*
 * Delivers one result, made of a string, a byte array and a second string, to an onResult
 * implementation that may live in another process. A receiver subclasses Stub, and a sender wraps
 * an IBinder with asInterface and calls onResult. The Proxy packs the three arguments into a
 * Parcel in a fixed order and sends them synchronously, and Stub.onTransact reads them back in
 * that same order. Default does nothing and can serve as the shared fallback.
 */
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataCallback extends IInterface {
    void onResult(String encoding, byte[] raw, String data) throws RemoteException;

    public static abstract class Stub extends Binder implements IDataCallback {
        private static final String DESCRIPTOR = "com.sunmi.scanner.IDataCallback";
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so callers in the same process get it directly from asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null, and a binder owned by this process yields the local
                // object with no parceling. Any other binder is wrapped in a new Proxy.
                return iin != null && iin instanceof IDataCallback ? (IDataCallback) iin : new Stub.Proxy(binder);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token is not the DESCRIPTOR the Proxy wrote
                    // with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly (string, byte array,
                    // string); swapping them would hand onResult mismatched values.
                    String encoding = data.readString();
                    byte[] raw = data.createByteArray();
                    String result = data.readString();
                    this.onResult(encoding, raw, result);
                    reply.writeNoException();
                    return true;
                // For this code the stub only answers with its descriptor, without checking a
                // token or calling onResult.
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

        private static class Proxy implements IDataCallback {
            private IBinder mRemote;
            public static IDataCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onResult(String encoding, byte[] raw, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(encoding);
                    _data.writeByteArray(raw);
                    _data.writeString(data);
                    boolean _status = this.mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // A false status means the remote object did not handle the code; if a default
                    // implementation was registered, it takes the call locally instead.
                    if (!_status && IDataCallback.Stub.getDefaultImpl() != null) {
                        IDataCallback.Stub.getDefaultImpl().onResult(encoding, raw, data);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IDataCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDataCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public static class Default implements IDataCallback {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void onResult(String encoding, byte[] raw, String data) throws RemoteException {
        }
    }
}
