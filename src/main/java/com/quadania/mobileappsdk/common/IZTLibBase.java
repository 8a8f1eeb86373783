/*
 * Keeps the single SDK object that the game calls for init, login, role reports, web pages and
 * lifecycle hooks. Every result goes back to the game's IZTListener through sendMessage.
 * newInstance must run first: it builds the channel class by reflection, or this base when that
 * fails, and stores the activity used by getContext, web pages and push set-up. initQuadaNia
 * stores the listener and posts the game and device ids to the SDK server. It copies the answer's
 * config object into "config.*" entries of the static GiantUserInfo, which the push, group and
 * forum methods read later. The lifecycle and account hooks are empty here, and a subclass may
 * override them.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;
import com.quadania.mobileappsdk.webview.GAForumWebActivity;
import com.quadania.mobileappsdk.xgplugin.hw.ZTXGHuaWei;
import com.quadania.mobileappsdk.xgplugin.mi.ZTXGXiaoMi;
import com.quadania.mobileappsdk.xgplugin.mz.ZTXGMeiZu;
import com.quadania.mobileappsdk.xgplugin.oppo.ZTXGOppo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's entry point. The one instance is the login channel's subclass, created by class name;
 * without it, this base, which holds what the SDK itself does.
 */
public class IZTLibBase extends IZTLibBaseExtend {
    public static final String TAG = "giant";
    /**
     * Loaded by name in newInstance; if it cannot be loaded or built, the base class is used.
     */
    public static final String CHANNEL_CLASS = "com.evvenia.gup.ZTLibGiant";

    /**
     * Set by newInstance and cleared by delInstance; getInstance returns null before the first
     * newInstance.
     */
    private static volatile IZTLibBase instance;
    /**
     * Static, so its values outlive delInstance and carry over to the next instance.
     */
    private static final GiantUserInfo userInfo = new GiantUserInfo();

    protected Activity mActivity;
    protected IZTListener mListener;
    protected boolean mIsLandscape;

    public static IZTLibBase newInstance(Activity activity) {
        // Once an instance exists, later calls return it without taking their new activity.
        if (instance == null) {
            IZTLibBase base;
            try {
                base = ReflectUtils.reflect(CHANNEL_CLASS).newInstance().get();
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "no login channel, base SDK only");
                base = new IZTLibBase();
            }
            // The activity is set only after construction, so a channel constructor cannot use
            // mActivity.
            base.mActivity = activity;
            instance = base;
        }
        return instance;
    }

    public static IZTLibBase getInstance() {
        return instance;
    }

    public static void delInstance() {
        instance = null;
    }

    /** The config and user values: game_id, accid, sign, entity, config.* from the SDK server. */
    public static GiantUserInfo getUserInfo() {
        return userInfo;
    }

    public Context getContext() {
        return mActivity;
    }

    /** The channel's id; the base SDK is channel 0. */
    public int getPlatform() {
        return 0;
    }

    /**
     * Asks the SDK server for the game's config, keeps it as "config.*" user values and reports
     * what=8: errcode 0 on success, else the server's code (-1 for no answer).
     */
    public void initQuadaNia(final String gameId, String appName, boolean isLandscape, IZTListener listener) {
        mListener = listener;
        mIsLandscape = isLandscape;
        userInfo.set("game_id", gameId);
        userInfo.set("app_name", appName);
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        // The channel id is stored as a decimal string, e.g. "0" for the base.
        ZTSharedPrefs.putPair(mActivity, "channel_id", getPlatform() + "");
        RequestParams params = new RequestParams();
        params.put("game_id", gameId);
        params.put("channel_id", getPlatform() + "");
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(mActivity));
        ZTHttpService.post().url(ZTConsts.SDK_INIT_URL).addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                try {
                    JSONObject jo = new JSONObject(bean.rawResponse);
                    // An answer without a code counts as -1 and is reported as a failure.
                    int code = jo.optInt("code", -1);
                    if (code == 0) {
                        // A missing data object throws here, and the catch below reports -1 with
                        // the exception's message; a missing config is allowed and simply adds no
                        // values.
                        JSONObject config = jo.getJSONObject("data").optJSONObject("config");
                        Iterator<String> keys = config == null ? null : config.keys();
                        while (keys != null && keys.hasNext()) {
                            String key = keys.next();
                            // Each config entry is stored as a string under a prefixed name, e.g.
                            // server key xg_mi_appid becomes user value config.xg_mi_appid.
                            userInfo.set("config." + key, config.optString(key));
                        }
                        // Push set-up runs only after a code-0 answer, because it reads the config
                        // values stored just above.
                        initPush();
                    }
                    // Reported for every parsed answer, whether or not the code is 0.
                    initResult(code, jo.optString("msg"));
                } catch (Exception e) {
                    initResult(-1, e.getMessage());
                }
            }

            @Override
            public void onServerFailure(int code, String error) {
                initResult(code, error);
            }

            @Override
            public void onNetFailure(Throwable e) {
                initResult(-1, e.getMessage());
            }
        });
    }

    private void initResult(int code, String msg) {
        ZTMessage message = new ZTMessage();
        // errcode repeats the code, so the listener gets it both as an argument and inside the
        // json.
        message.errcode = code;
        message.put("code", code);
        message.put("msg", msg);
        sendMessage(8, message);
    }

    /** Push set-up after init. */
    protected void initPush() {
        // Each push plug-in gets the application context rather than the activity, plus its ids
        // from the config values stored during init.
        Context app = mActivity.getApplicationContext();
        ZTXGHuaWei.init();
        ZTXGXiaoMi.init(app, userInfo.get("config.xg_mi_appid"), userInfo.get("config.xg_mi_appkey"));
        ZTXGMeiZu.init(app, userInfo.get("config.xg_mz_appid"), userInfo.get("config.xg_mz_appkey"));
        ZTXGOppo.init(app, userInfo.get("config.xg_oppo_appid"), userInfo.get("config.xg_oppo_appkey"));
    }

    /** Hands the message to the game's listener as onFinished(what, errcode, json). */
    public void sendMessage(int what, ZTMessage msg) {
        // Before initQuadaNia sets a listener, messages are dropped.
        if (mListener != null) {
            mListener.onFinished(what, msg.errcode, msg.getJson_obj());
        }
    }

    public void callFunction(String name, Map<String, String> map) {
        // Only showPermissionView is dispatched; any other name is just logged.
        if ("showPermissionView".equals(name)) {
            showPermissionView(map);
        } else {
            GiantSDKLog.getInstance().i(TAG, "callFunction: no function " + name);
        }
    }

    public GiantUserInfo getLoginUserInfo() {
        return userInfo;
    }

    public boolean isLogined() {
        // Logged in means a non-empty accid value; nothing in this class sets accid.
        return !TextUtils.isEmpty(userInfo.get("accid"));
    }

    /** Login needs a channel: the base answers what=1 with errcode 1. */
    public void loginQuadaNia(String gameId, String appName, boolean autoLogin) {
        ZTMessage message = new ZTMessage();
        message.errcode = 1;
        message.put("msg", "no login channel");
        sendMessage(1, message);
    }

    public void switchAccountQuadaNia() {
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    public void enterCenterQuadaNia() {
    }

    public boolean isHasCenterQuadaNia() {
        return false;
    }

    public void realNameAuth() {
    }

    public boolean isHasRealNameAuth() {
        return false;
    }

    /** The QQ group key comes with the SDK server's config. */
    public boolean isHasJoinQQGroup() {
        return !TextUtils.isEmpty(userInfo.get("config.qq_group_key"));
    }

    public void joinQQGroup() {
        // The group key from config is appended as it is to the fixed link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + userInfo.get("config.qq_group_key")));
        // Without an app that can open the link, startActivity throws and the failure is only
        // logged.
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(TAG, "joinQQGroup: no QQ " + e.getMessage());
        }
    }

    /** Role reports keep the role in the user values and send it to the SDK server as an event. */
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        setRole("loginOk", roleId, roleName, roleLevel, zoneId, zoneName, map);
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        setRole("createRole", roleId, roleName, roleLevel, zoneId, zoneName, map);
    }

    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> map) {
        // Level comes after zoneName in this signature but is passed on as setRole's roleLevel.
        setRole("roleLevelUp", roleId, roleName, level, zoneId, zoneName, map);
    }

    private void setRole(String eventType, String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        userInfo.set("role_id", roleId);
        userInfo.set("role_name", roleName);
        userInfo.set("role_level", roleLevel);
        userInfo.set("zone_id", zoneId);
        userInfo.set("zone_name", zoneName);
        // The creation time is updated only when the map supplies it; otherwise a value stored
        // earlier is sent again.
        if (map != null && map.get("login_ok_create_roletime") != null) {
            userInfo.set("role_create_time", String.valueOf(map.get("login_ok_create_roletime")));
        }
        // The event body is built from the user values just stored, so the event and userInfo
        // describe the same role.
        Map<String, String> role = new HashMap<>();
        for (String key : new String[]{"role_id", "role_name", "role_level", "zone_id", "zone_name", "role_create_time"}) {
            role.put(key, userInfo.get(key));
        }
        // Sent with policy type 0 and without base-data collection.
        onGAEvent(userInfo.get("game_id"), eventType, new JSONObject(role).toString(), 0, false);
    }

    public void onGAEvent(String gameId, String eventType, String eventData, int policyType, boolean isCollectBasedata) {
        IGADCBase.onEvent(mActivity, gameId, eventType, eventData, policyType, isCollectBasedata);
    }

    public void openBaseWeb(String url) {
        Intent intent = new Intent(mActivity, GAForumWebActivity.class);
        // The web page gets the game id and the orientation given at init along with the URL.
        intent.putExtra(GAForumWebActivity.WEB_GAMEID, userInfo.get("game_id"));
        intent.putExtra(GAForumWebActivity.WEB_ISLANDSCAPE, mIsLandscape);
        intent.putExtra(GAForumWebActivity.WEB_URL, url);
        mActivity.startActivity(intent);
    }

    /** Type "ZT": the forum (config.forum_url) as the SDK's user, with the game's other values. */
    public void funLogin(Map<String, String> map) {
        String forumUrl = userInfo.get("config.forum_url");
        // Needs a map whose type is exactly "ZT" and a forum URL from config; otherwise it only
        // logs.
        if (map == null || !"ZT".equals(map.get("type")) || TextUtils.isEmpty(forumUrl)) {
            GiantSDKLog.getInstance().i(TAG, "funLogin: no forum for " + map);
            return;
        }
        Uri.Builder url = Uri.parse(forumUrl).buildUpon();
        // Each of these is added only when set, e.g. with game_id 10 and accid 7 set and sign
        // unset, the URL gains ?game_id=10&accid=7 before the map's own keys.
        for (String key : new String[]{"game_id", "accid", "sign"}) {
            if (userInfo.get(key) != null) {
                url.appendQueryParameter(key, userInfo.get(key));
            }
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            // type only selects this path, so it is not sent as a query parameter.
            if (!"type".equals(e.getKey())) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        openBaseWeb(url.build().toString());
    }

    public void onStartQuadaNia() {
    }

    public void onResumeQuadaNia() {
    }

    public void onPauseQuadaNia() {
    }

    public void onStopQuadaNia() {
    }

    public void onRestartQuadaNia() {
    }

    public void onConfigurationChangedQuadaNia(Configuration newConfig) {
    }

    public void onNewIntentQuadaNia(Intent intent) {
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChangedQuadaNia(boolean hasFocus) {
    }

    /** Stops the anti-addiction reports. */
    public void destroyQuadaNia() {
        GAAntiAddictionApi.getInstance().clear();
    }
}
