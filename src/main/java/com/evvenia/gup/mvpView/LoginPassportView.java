/*
 * Lists the callbacks LoginPassportPresenter makes: success with data and auth, a failure, a
 * captcha demand, or a network error.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/** Account and password login. */
public interface LoginPassportView extends MvpView {
    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onVerificationImage(int code, JSONObject jsonObject);

    void onNetError(Throwable t);
}
