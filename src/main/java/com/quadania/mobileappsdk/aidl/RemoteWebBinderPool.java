/*
 * Gives the WebView's process a binder, chosen by an int code, from the SDK's process over one
 * bound-service connection. The singleton binds MainProHandleRemoteService in its constructor and
 * blocks until onServiceConnected stores the pool binder. If bindService returns false, it stops
 * waiting at once and the pool stays null. queryBinder calls BinderPoolImpl directly when that
 * binder lives in the same process. Otherwise it sends the code in a hand-built transaction that
 * BinderPoolImpl.onTransact unpacks on the other side. Both sides rely on DESCRIPTOR and
 * TRANSACTION_queryBinder, so those must change together.
 */
package com.quadania.mobileappsdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quadania.mobileappsdk.webview.aidl.ForumAidlInterface;

import java.util.concurrent.CountDownLatch;

/**
 * The WebView's process reaches the SDK's process through this pool: it binds MainProHandleRemoteService
 * once and asks it for the binder of a code (2: ForumAidlInterface). Call it off the main thread: the
 * first getInstance waits until the service is connected.
 */
public class RemoteWebBinderPool {
    public static final int BINDER_WEB_AIDL = 2;

    /**
     * Interface token that the client writes and enforceInterface checks on the service side;
     * queryLocalInterface also uses it to find an in-process BinderPoolImpl.
     */
    private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.RemoteWebBinderPool";
    /**
     * The only transaction code onTransact handles; any other code goes to Binder's default
     * handling.
     */
    private static final int TRANSACTION_queryBinder = IBinder.FIRST_CALL_TRANSACTION;

    private static volatile RemoteWebBinderPool sInstance;

    private final Context mContext;
    /**
     * Written by the connection callbacks on the main thread and read by queryBinder on other
     * threads, hence volatile; null before connecting, after a refused bind and after a
     * disconnect.
     */
    private volatile IBinder mBinderPool;
    /**
     * Released exactly once, either by onServiceConnected or by a refused bindService.
     */
    private CountDownLatch mConnectLatch;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinderPool = service;
            mConnectLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on queryBinder returns null until the system calls onServiceConnected
            // again.
            mBinderPool = null;
        }
    };

    private RemoteWebBinderPool(Context context) {
        // Keeps the application context so the binding does not hold the caller's activity.
        mContext = context.getApplicationContext();
        connectBinderPoolService();
    }

    public static RemoteWebBinderPool getInstance(Context context) {
        // Double-checked: only the first caller builds the pool and waits for the connection,
        // other first-time callers wait on the class lock, and later callers skip the lock through
        // the volatile field. A later caller's context is ignored.
        if (sInstance == null) {
            synchronized (RemoteWebBinderPool.class) {
                if (sInstance == null) {
                    sInstance = new RemoteWebBinderPool(context);
                }
            }
        }
        return sInstance;
    }

    private synchronized void connectBinderPoolService() {
        mConnectLatch = new CountDownLatch(1);
        // On a refused bind the latch is released here, so the constructor returns instead of
        // waiting forever.
        if (!mContext.bindService(new Intent(mContext, MainProHandleRemoteService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            mConnectLatch.countDown();
        }
        try {
            // onServiceConnected is delivered on the main thread, so this wait returns only when
            // the caller is on another thread.
            mConnectLatch.await();
        } catch (InterruptedException e) {
            // An interrupted wait returns with the interrupt flag restored; the pool may then
            // still be null.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The binder of binderCode, or null when the service gave none.
     */
    public IBinder queryBinder(int binderCode) {
        // Read once into a local so a disconnect between the null check and the use cannot null
        // it.
        IBinder pool = mBinderPool;
        if (pool == null) {
            return null;
        }
        // In the SDK's own process the pool binder is the BinderPoolImpl itself, so it is called
        // directly without parcels.
        IInterface local = pool.queryLocalInterface(DESCRIPTOR);
        if (local instanceof BinderPoolImpl) {
            return ((BinderPoolImpl) local).queryBinder(binderCode);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Request layout is the token, then the int code; onTransact reads them in the same
            // order.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(binderCode);
            pool.transact(TRANSACTION_queryBinder, data, reply, 0);
            // Rethrows an exception the service wrote back; otherwise reads the binder, which is
            // null for an unknown code.
            reply.readException();
            return reply.readStrongBinder();
        } catch (RemoteException e) {
            // A dead or failing remote gives null, the same as an unknown code.
            return null;
        } finally {
            // Both parcels are recycled on every path, including the return from the catch.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The pool's binder in the SDK's process.
     */
    public static class BinderPoolImpl extends Binder implements IInterface {
        private final Context context;

        public BinderPoolImpl(Context context) {
            this.context = context;
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Each query for code 2 builds a new ForumAidlInterface; any other code gives null.
         */
        public IBinder queryBinder(int binderCode) {
            if (binderCode == BINDER_WEB_AIDL) {
                return new ForumAidlInterface(context);
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_queryBinder) {
                // A transaction whose token is not DESCRIPTOR is rejected with a
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                IBinder binder = queryBinder(data.readInt());
                // Written before the binder, so the client's readException passes before its
                // readStrongBinder.
                reply.writeNoException();
                reply.writeStrongBinder(binder);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
