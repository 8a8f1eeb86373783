/*
 * Binder interface by which a reply of code, action name and JSON text travels back across
 * processes. Stub is the receiving side: asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy. Proxy writes the interface token and the
 * three values into a Parcel and makes a blocking transact. onTransact reads them back in the same
 * order and calls onResult, so the field order must match on both sides.
 */
package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The reply of the SDK's process to a request of the WebView's process (as aidl generates it).
 */
public interface IWebAidlCallback extends IInterface {

    void onResult(int code, String action, String json) throws RemoteException;

    abstract class Stub extends Binder implements IWebAidlCallback {
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlCallback";
        /**
         * This is the only transaction code; any other code goes to Binder's default handling.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebAidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWebAidlCallback) {
                return (IWebAidlCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                // Throws if the parcel was written for another interface descriptor.
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWebAidlCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int code, String action, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(action);
                    data.writeString(json);
                    // Flags 0 make the call synchronous, so it waits until the other side's
                    // onResult returns.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // The obtained parcels go back to the pool even if transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
