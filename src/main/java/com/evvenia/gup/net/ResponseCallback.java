package com.evvenia.gup.net;

import org.json.JSONObject;

/**
 * Answer of one account-server request, on the main thread. onSuccess gets the response's data and
 * its auth code; onVerification means the server wants a captcha first.
 */
public interface ResponseCallback {
    void onSuccess(int code, JSONObject data, String auth);

    void onFailure(int code, String message, JSONObject body);

    void onFailure(int code, String message);

    void onVerification(int code, JSONObject body);

    /** The request did not reach the server; by default a failure with code -1. */
    default void onNetError(Throwable t) {
        onFailure(-1, String.valueOf(t.getMessage()));
    }
}
