package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/** Guest login, on every page that offers it. */
public interface GuestLoginView extends MvpView {
    void onGuestSuccess(JSONObject jsonObject, String auth);

    void onGuestFailure(int statusCode, String content);

    void onGuestVerificationImage(int code, JSONObject jsonObject);

    void onGuestNetError(Throwable t);
}
