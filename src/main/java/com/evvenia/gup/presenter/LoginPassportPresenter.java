/*
 * Logs in with an account and password. passportLogin builds the request with loginParams and
 * posts it to "/passport/login". It forwards each kind of answer to the matching LoginPassportView
 * method, but only while a view is still attached, so an answer that comes after the screen closes
 * is dropped.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Account and password login. */
public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {
    /**
     * captchaKey and captchaCode are filled only on a retry, after onVerificationImage has asked
     * for a captcha.
     */
    public void passportLogin(String account, String password, String captchaKey, String captchaCode, String nationCode, String extra) {
        GiantSdkApi.getInstance().post("/passport/login", loginParams(account, password, captchaKey, captchaCode, nationCode, extra),
                new PassportCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject data, String auth) {
                        // The data and auth are passed on as-is. The screen then hands them to
                        // GiantUtil.loginSuccessData.
                        if (isViewAttached()) {
                            getView().onSuccess(data, auth);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (isViewAttached()) {
                            getView().onFailure(code, message);
                        }
                    }

                    // A captcha demand reaches the screen as its own callback, separate from an
                    // ordinary failure.
                    @Override
                    public void onVerification(int code, JSONObject body) {
                        if (isViewAttached()) {
                            getView().onVerificationImage(code, body);
                        }
                    }

                    // A network error goes to onNetError rather than onFailure, so the screen can
                    // tell the two apart.
                    @Override
                    public void onNetError(Throwable t) {
                        if (isViewAttached()) {
                            getView().onNetError(t);
                        }
                    }
                });
    }

    /**
     * Package-private and static, so it needs no presenter instance. Each argument is stored under
     * its own key. HashMap accepts null, so an absent captcha or extra is put into the map as
     * null.
     */
    static Map<String, String> loginParams(String account, String password, String captchaKey, String captchaCode, String nationCode, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("captcha_key", captchaKey);
        params.put("captcha_code", captchaCode);
        params.put("nationcode", nationCode);
        params.put("extra", extra);
        return params;
    }
}
