package com.quadania.mobileappsdk.http.httpservice.callback;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/** Results of a request, on the main thread. */
public class ZTDefaultAsynCallback<T> {
    public void onSuccess(T bean) {
    }

    /** The server answered with an HTTP error. */
    public void onServerFailure(int code, String error) {
        GiantSDKLog.getInstance().e("ZTHttpService", "server failure " + code + " " + error);
    }

    /** No answer. */
    public void onNetFailure(Throwable e) {
    }
}
