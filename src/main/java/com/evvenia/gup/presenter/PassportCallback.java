package com.evvenia.gup.presenter;

import com.evvenia.gup.net.ResponseCallback;

import org.json.JSONObject;

/**
 * An account-server answer for a presenter: failures with or without a body end in one place.
 */
abstract class PassportCallback implements ResponseCallback {
    @Override
    public void onFailure(int code, String message, JSONObject body) {
        onFailure(code, message);
    }
}
