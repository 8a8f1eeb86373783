/* Stand-in for the third-party sign-in and share services: platforms by name, see controller.MPlatform. */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the platform named as the login screens name it, and shares through the system.
 */
public class MShareSDK {
    /** Platform name to the login type code of the login screens. */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        TYPES.put("MPlatformWX", 3);
        TYPES.put("MPlatformQQ", 4);
        TYPES.put("MPlatformGP", 5);
        TYPES.put("MPlatformFB", 6);
        TYPES.put("MPlatformWB", 7);
        TYPES.put("MPlatformTT", 9);
        TYPES.put("MPlatformLINE", 10);
        TYPES.put("MPlatformDY", 12);
        TYPES.put("MPlatformWW", 17);
        TYPES.put("feishu", 19);
        TYPES.put("MPlatformTapTap", 20);
    }

    private static final MShareSDK instance = new MShareSDK();
    private MPlatform mPlatform;

    public static MShareSDK getInstance() {
        return instance;
    }

    /** The platform name of a login type code, or null. */
    public static String getPlatformName(int loginType) {
        for (Map.Entry<String, Integer> e : TYPES.entrySet()) {
            if (e.getValue() == loginType) {
                return e.getKey();
            }
        }
        return null;
    }

    public void doLogin(Activity activity, String platformName, MShareSDKCallback callback) {
        Integer type = TYPES.get(platformName);
        if (type == null) {
            callback.onError(-1, "unknown platform " + platformName);
            return;
        }
        mPlatform = new MPlatform(platformName, type);
        mPlatform.login(activity, callback);
    }

    public MPlatform getmPlatform() {
        return mPlatform;
    }

    /** Shares the text and link of the parameters through the system's share sheet. */
    public void doShare(Activity activity, String platform, GAShareParams params, int shareType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(params.get("title")));
        intent.putExtra(Intent.EXTRA_TEXT, params.get("text") + (params.get("url") != null ? " " + params.get("url") : ""));
        activity.startActivity(Intent.createChooser(intent, platform));
    }
}
