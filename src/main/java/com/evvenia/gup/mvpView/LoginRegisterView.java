package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/** Phone login: the SMS code sent (onSuccess), the login or registration done (onRegisterSuccess). */
public interface LoginRegisterView extends MvpView {
    void onRegisterSuccess(JSONObject jsonObject, String auth);

    void onSuccess(JSONObject jsonObject, String string);

    void onFailure(int statusCode, String content);

    void onNetError(Throwable t);
}
