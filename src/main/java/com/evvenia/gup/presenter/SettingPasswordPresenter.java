/*
 * Posts a new password for a phone account together with its uid, auth and stk values, and hands
 * the answer to the view if it is still attached. Success passes on the reply data and the auth
 * string. A captcha demand is reported as a plain failure carrying the body's detail text, and
 * network errors reach their own view method.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.SettingPasswordView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A new phone account's password. */
public class SettingPasswordPresenter extends MvpBasePresenter<SettingPasswordView> {
    public void settingPwd(String uid, String auth, String stk, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("auth", auth);
        params.put("stk", stk);
        params.put("password", password);
        GiantSdkApi.getInstance().post("/passport/setpwd", params, new PassportCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String a) {
                if (isViewAttached()) {
                    getView().settingPwdSuccess(data, a);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isViewAttached()) {
                    getView().settingPwdFailure(code, message);
                }
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                // This goes through this callback's own onFailure, so the attached-view check
                // applies here too.
                onFailure(code, body.optString("detail"));
            }

            @Override
            public void onNetError(Throwable t) {
                if (isViewAttached()) {
                    getView().settingPwdError(t);
                }
            }
        });
    }
}
