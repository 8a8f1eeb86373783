package com.quadania.mobileappsdk.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs in the SDK's (the game's) process and gives the WebView's process the binder pool.
 */
public class MainProHandleRemoteService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteWebBinderPool.BinderPoolImpl(this);
    }
}
