/*
 * Logs in with a saved account's auth code, with an optional captcha. The server's answer goes to
 * the view only while one is attached. A captcha demand is sent to the view as a failure that
 * carries the body, so the screen handles it through its three-argument onAuthLoginFailure.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.AccountSwitchView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Login with a saved account's auth code; the guest login. */
public class AccountSwitchPresenter extends GuestLoginPresenter<AccountSwitchView> {
    public void autoLoginAuth(String authCode, String captchaKey, String captchaCode) {
        Map<String, String> params = new HashMap<>();
        params.put("auth", authCode);
        params.put("captcha_key", captchaKey);
        params.put("captcha_code", captchaCode);
        GiantSdkApi.getInstance().post("/passport/auth", params, new PassportCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                // The screen may be gone before the answer comes, and in that case the answer is
                // dropped.
                if (isViewAttached()) {
                    getView().onAuthLoginSuccess(data, auth);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject body) {
                if (isViewAttached()) {
                    getView().onAuthLoginFailure(code, message, body);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isViewAttached()) {
                    getView().onAuthLoginFailure(code, message);
                }
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                // The "detail" field becomes the message, or "" if it is missing. The body travels
                // with it so the screen can show the captcha.
                onFailure(code, body.optString("detail"), body);
            }
        });
    }
}
