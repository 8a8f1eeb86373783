package com.evvenia.gup.api;

import android.app.Activity;

import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party logins: the platform's sign-in, then the account server's login with its data.
 */
public class ThirdLoginApi {
    public static void thirdLogin(int loginType, String data, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(loginType));
        params.put("data", data);
        GiantSdkApi.getInstance().post("/passport/third", params, callback);
    }

    /** Signs in again with the platform of a saved account's login type. */
    public static void authorizedLogin(Activity activity, int loginType, MShareSDKCallback callback) {
        MShareSDK.getInstance().doLogin(activity, MShareSDK.getPlatformName(loginType), callback);
    }
}
