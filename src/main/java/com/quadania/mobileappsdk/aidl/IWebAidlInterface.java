/*
 * Binder interface by which one process sends another an action request: a level, an event name, a
 * parameter string and a callback for the reply. Stub unpacks incoming transactions and calls
 * handleWebAction. asInterface gives the local object within the same process and a Proxy
 * otherwise. The callback travels as a strong binder and is rebuilt on the receiving side with
 * IWebAidlCallback.Stub.asInterface, so replies come back through IWebAidlCallback.
 */
package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A request of the WebView's process to the SDK's process (as aidl generates it).
 */
public interface IWebAidlInterface extends IInterface {

    void handleWebAction(int level, String event, String strParams, IWebAidlCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IWebAidlInterface {
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlInterface";
        static final int TRANSACTION_handleWebAction = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWebAidlInterface) {
                return (IWebAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_handleWebAction) {
                data.enforceInterface(DESCRIPTOR);
                // Reads in the order Proxy writes: int, string, string, binder; a null callback
                // binder comes out as a null callback.
                handleWebAction(data.readInt(), data.readString(), data.readString(),
                        IWebAidlCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWebAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleWebAction(int level, String event, String strParams, IWebAidlCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    data.writeString(event);
                    data.writeString(strParams);
                    // A null callback is sent as a null binder, which the receiver turns back into
                    // null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flags 0 block this call until the other side returns from handleWebAction.
                    mRemote.transact(TRANSACTION_handleWebAction, data, reply, 0);
                    // Rethrows any exception the other side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
