/*
 * Sends the phone-login requests to the account server and routes each answer to the attached
 * view. Every request posts a parameter map through the shared GiantSdkApi instance with an Answer
 * callback. Answer forwards success, failure and network errors only while a view is attached, so
 * a screen that has gone away drops late replies. A captcha reply becomes an ordinary failure. The
 * SMS request overrides only success, so its view gets onSuccess rather than onRegisterSuccess.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Phone login: the SMS code, the login or registration with it, and the phone account's password
 * login. A captcha demand reaches these screens as a failure.
 */
public class LoginRegisterPresenter extends MvpBasePresenter<LoginRegisterView> {
    public void getVerifierCode(String mobile, String smsType, String nationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", smsType);
        params.put("nationcode", nationCode);
        // This anonymous Answer replaces only success; failure, verification and network errors
        // still go through the inner class below.
        GiantSdkApi.getInstance().post("/passport/sms", params, new Answer() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                if (isViewAttached()) {
                    getView().onSuccess(data, auth);
                }
            }
        });
    }

    public void mobileRegister(String mobile, String smsCode, String nationCode, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", smsCode);
        params.put("nationcode", nationCode);
        params.put("extra", extra);
        GiantSdkApi.getInstance().post("/passport/mobile", params, new Answer());
    }

    public void passportLogin(String account, String password, String captchaKey, String captchaCode, String nationCode, String extra) {
        // LoginPassportPresenter.loginParams builds the parameter map, so this password login
        // sends the same fields as that presenter's login.
        GiantSdkApi.getInstance().post("/passport/login",
                LoginPassportPresenter.loginParams(account, password, captchaKey, captchaCode, nationCode, extra), new Answer());
    }

    /** A login answer: the account on success. */
    private class Answer extends PassportCallback {
        @Override
        public void onSuccess(int code, JSONObject data, String auth) {
            if (isViewAttached()) {
                getView().onRegisterSuccess(data, auth);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (isViewAttached()) {
                getView().onFailure(code, message);
            }
        }

        @Override
        public void onVerification(int code, JSONObject body) {
            // The body's "detail" text reaches the view as a failure with the same code; optString
            // gives an empty string when it is absent.
            onFailure(code, body.optString("detail"));
        }

        @Override
        public void onNetError(Throwable t) {
            if (isViewAttached()) {
                getView().onNetError(t);
            }
        }
    }
}
