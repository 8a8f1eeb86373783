package com.evvenia.gup.mvpView;

import org.json.JSONObject;

/** Login with a saved account's auth code, or as a guest. */
public interface AccountSwitchView extends GuestLoginView {
    void onAuthLoginSuccess(JSONObject jsonObject, String auth);

    void onAuthLoginFailure(int statusCode, String content);

    void onAuthLoginFailure(int statusCode, String content, JSONObject extra);
}
