/*
 * Lists the outcomes of setting a password: success with data and auth, a server error code and
 * text, or a thrown error.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/** Setting a new account's password. */
public interface SettingPasswordView extends MvpView {
    void settingPwdSuccess(JSONObject pwdJson, String auth);

    void settingPwdFailure(int errCode, String errInfo);

    void settingPwdError(Throwable e);
}
