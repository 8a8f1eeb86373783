/*
 * Logs in as a guest. It posts the visitor, the device id and an optional captcha to
 * "/passport/guest". Success, failure, a captcha demand and a network error each go to their own
 * GuestLoginView method, and only while a view is attached. Any screen whose view extends
 * GuestLoginView gets this flow by extending the presenter.
 */
package com.evvenia.gup.presenter;

import android.content.Context;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpView.GuestLoginView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Guest login: the saved guest account, or a new one for this device when there is none.
 */
public class GuestLoginPresenter<V extends GuestLoginView> extends MvpBasePresenter<V> {
    public void guestLogin(Context context, String visitor, String captchaKey, String captchaCode) {
        Map<String, String> params = new HashMap<>();
        params.put("visitor", visitor);
        // ZTDeviceUtil supplies the device udid, which is sent with every guest login.
        params.put("device", ZTDeviceUtil.getDeviceUdid(context));
        params.put("captcha_key", captchaKey);
        params.put("captcha_code", captchaCode);
        GiantSdkApi.getInstance().post("/passport/guest", params, new PassportCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                if (isViewAttached()) {
                    getView().onGuestSuccess(data, auth);
                }
            }

            // Only the two-argument failure is overridden here.
            @Override
            public void onFailure(int code, String message) {
                if (isViewAttached()) {
                    getView().onGuestFailure(code, message);
                }
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                // A captcha demand goes to its own callback, so the screen can ask for the code
                // and call guestLogin again with captchaKey and captchaCode.
                if (isViewAttached()) {
                    getView().onGuestVerificationImage(code, body);
                }
            }

            @Override
            public void onNetError(Throwable t) {
                // A network error is given to onGuestNetError rather than being turned into
                // failure -1.
                if (isViewAttached()) {
                    getView().onGuestNetError(t);
                }
            }
        });
    }
}
