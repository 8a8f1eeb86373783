/* Stand-in for a third-party sign-in service (WeChat, QQ, Google and the others): signs the device's user in. */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.provider.Settings;

import com.evvenia.gup.sharesdk.MShareSDKCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * One platform's sign-in: the user is the device's user on that platform, the token is made from
 * the platform and the user.
 */
public class MPlatform {
    private final String name;
    private final int loginType;

    public MPlatform(String name, int loginType) {
        this.name = name;
        this.loginType = loginType;
    }

    public void login(Activity activity, final MShareSDKCallback callback) {
        String user = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject data = new JSONObject();
        try {
            data.put("platform", name);
            data.put("openid", name + "_" + user);
            data.put("token", String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                    .digest((name + ":" + user).getBytes(StandardCharsets.UTF_8)))));
        } catch (Exception e) {
            callback.onError(-1, e.getMessage());
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(loginType, data.toString());
            }
        });
    }

    public void onDestroy() {
    }
}
