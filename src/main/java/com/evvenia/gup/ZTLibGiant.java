/*
 * Implements the base SDK class's channel hooks. Login is handed to GiantSdkApi, which picks the
 * first screen, while account switching, the user centre and the real-name lookup are handled
 * here. Results go back to the game as ZTMessage objects through sendMessage with a message
 * number, where errcode 0 means success. The user centre and the real-name lookup both use the
 * saved auth code of the uid stored in shared preferences.
 */
package com.evvenia.gup;

import android.content.Context;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login channel, created by IZTLibBase.newInstance: login, switch account, user centre and real
 * name through the channel's screens and account server.
 */
public class ZTLibGiant extends IZTLibBase {

    /** A login result that is not an account (-2 cancelled, -3 failed), as message 1. */
    public static void sendGiantMessage(int code, String msg) {
        ZTMessage message = new ZTMessage();
        message.errcode = code;
        message.put("msg", msg);
        // Goes through the shared base instance because this static method has no instance of its
        // own.
        IZTLibBase.getInstance().sendMessage(1, message);
    }

    @Override
    public void loginQuadaNia(String gameId, String appName, boolean autoLogin) {
        // gameId and appName are not used; only autoLogin decides whether the last account may log
        // in without a screen.
        GiantSdkApi.getInstance().doLogin(autoLogin);
    }

    /** Logs the account out (message 7); the game then asks for a new login. */
    @Override
    public void switchAccountQuadaNia() {
        // Clears the account in memory only; this method does not touch the database.
        getUserInfo().set("accid", null);
        // Makes doLogin skip auto login until onLoginComplete clears the flag after a successful
        // login.
        ZTSharedPrefs.putPair(getContext(), "giant_user_is_logout", Boolean.TRUE);
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        sendMessage(7, message);
    }

    @Override
    public boolean isHasSwitchAccountQuadaNia() {
        return true;
    }

    /** The account server's user centre page for the logged-in account. */
    @Override
    public void enterCenterQuadaNia() {
        Context context = getContext();
        String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
        GiantUtil.gotoWebviewAc(context, ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME), 0,
                DBManager.getInstance(context).queryAuthCode(uid), GiantInvocation.UI);
    }

    @Override
    public boolean isHasCenterQuadaNia() {
        return true;
    }

    /** The logged-in account's real-name data from the account server, as message 34. */
    @Override
    public void realNameAuth() {
        Context context = getContext();
        Map<String, String> params = new HashMap<>();
        // If no auth code is found, post drops the null entry and the request goes without auth.
        params.put("auth", DBManager.getInstance(context).queryAuthCode(ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID)));
        GiantSdkApi.getInstance().post("/passport/realname", params, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String auth) {
                ZTMessage message = new ZTMessage();
                message.errcode = 0;
                // Copies every top-level field of data into the message as is.
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.put(key, data.opt(key));
                }
                sendMessage(34, message);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject body) {
                // Failures that carry a body go to the two-argument form, so the game sees only
                // the code and the detail text.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                ZTMessage message = new ZTMessage();
                message.errcode = code;
                message.put("msg", msg);
                sendMessage(34, message);
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                // A captcha request (CODE_CAPTCHA, 428) is reported as a failure with the server's
                // detail text; no captcha screen is shown on this path.
                onFailure(code, body.optString("detail"));
            }
        });
    }

    @Override
    public boolean isHasRealNameAuth() {
        return true;
    }
}
