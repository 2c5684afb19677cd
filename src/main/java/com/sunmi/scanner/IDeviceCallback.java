/*
 * Sends one of three notifications back to a caller through a binder: onSuccess hands over an
 * IDeviceControl object, onFailed an integer error code, and onStateChange an integer state. Each
 * method has its own transaction code (1, 2, 3), which the Proxy sends and Stub.onTransact
 * switches on to unpack the arguments and call the matching method. Because onSuccess carries a
 * binder, the receiver gets a usable IDeviceControl, either the original local object or a Proxy
 * to it. Default ignores all three calls.
 */
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceCallback extends IInterface {
    void onSuccess(IDeviceControl control) throws RemoteException;

    void onFailed(int errorCode) throws RemoteException;

    void onStateChange(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceCallback {
        private static final String DESCRIPTOR = "com.sunmi.scanner.IDeviceCallback";
        /**
         * The codes tie each Proxy method to its case in onTransact; changing one side without the
         * other would route calls to the wrong method.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailed = 2;
        static final int TRANSACTION_onStateChange = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IDeviceCallback ? (IDeviceCallback) iin : new Proxy(binder);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is turned back into an IDeviceControl. A null binder
                    // from a null control becomes a null argument, and a binder from this same
                    // process comes back as the original object.
                    IDeviceControl control = IDeviceControl.Stub.asInterface(data.readStrongBinder());
                    this.onSuccess(control);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Error codes and states travel as plain ints, so the value the sender writes
                    // arrives unchanged; no range is checked here.
                    int errorCode = data.readInt();
                    this.onFailed(errorCode);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    this.onStateChange(state);
                    reply.writeNoException();
                    return true;
                // Answers this code with the descriptor alone, skipping the token check and every
                // callback method.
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

        private static class Proxy implements IDeviceCallback {
            private IBinder mRemote;
            /**
             * Static and shared by all proxies of this interface; setDefaultImpl fills it at most
             * once.
             */
            public static IDeviceCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onSuccess(IDeviceControl control) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null control is written as a null binder, which the receiving onTransact
                    // turns back into a null IDeviceControl.
                    IBinder _iBinder = control != null ? control.asBinder() : null;
                    _data.writeStrongBinder(_iBinder);
                    boolean _status = this.mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    // When the remote reports the code as unhandled and a fallback is set, the
                    // fallback gets the same control object and the call ends there without
                    // reading the reply.
                    if (!_status && IDeviceCallback.Stub.getDefaultImpl() != null) {
                        IDeviceCallback.Stub.getDefaultImpl().onSuccess(control);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onFailed(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    boolean _status = this.mRemote.transact(TRANSACTION_onFailed, _data, _reply, 0);
                    // Same rule as onSuccess: the local fallback sees the original error code only
                    // when the transaction was not handled remotely.
                    if (!_status && IDeviceCallback.Stub.getDefaultImpl() != null) {
                        IDeviceCallback.Stub.getDefaultImpl().onFailed(errorCode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStateChange, _data, _reply, 0);
                    if (!_status && IDeviceCallback.Stub.getDefaultImpl() != null) {
                        IDeviceCallback.Stub.getDefaultImpl().onStateChange(state);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every exit path, so neither may be used after
                    // this method returns.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static boolean setDefaultImpl(IDeviceCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDeviceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method is empty and asBinder returns null, so passing an instance where a binder is
     * written sends a null binder.
     */
    public static class Default implements IDeviceCallback {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void onSuccess(IDeviceControl control) throws RemoteException {
        }

        public void onFailed(int errorCode) throws RemoteException {
        }

        public void onStateChange(int state) throws RemoteException {
        }
    }
}
