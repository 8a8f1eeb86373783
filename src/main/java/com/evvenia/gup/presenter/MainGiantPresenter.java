/*
 * Adds a lookup of the accounts bound to a phone number to the guest login of GuestLoginPresenter.
 * The query posts the number, its area code and any captcha key and answer. Each outcome goes to
 * its own view method, and only while the view is attached. Unlike the other phone screens, a
 * captcha demand is passed on with its whole body, so the view can show the captcha and retry.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.MainGiantView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The login page: guest login and the accounts of a phone number. */
public class MainGiantPresenter extends GuestLoginPresenter<MainGiantView> {
    public void queryLoginAccount(String mobile, String captchaKey, String captchaCode, String nationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("nationcode", nationCode);
        params.put("captcha_key", captchaKey);
        params.put("captcha_code", captchaCode);
        GiantSdkApi.getInstance().post("/passport/query", params, new PassportCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                if (isViewAttached()) {
                    // The first argument is always null here; the accounts argument is null when
                    // the reply has no "accounts" array.
                    getView().onLoginQuerySuccess(null, data.optJSONArray("accounts"));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isViewAttached()) {
                    getView().onLoginQueryFailure(code, message);
                }
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                if (isViewAttached()) {
                    getView().onLoginQueryVerificationImage(code, body);
                }
            }

            @Override
            public void onNetError(Throwable t) {
                if (isViewAttached()) {
                    getView().onLoginQueryNetError(t);
                }
            }
        });
    }
}
