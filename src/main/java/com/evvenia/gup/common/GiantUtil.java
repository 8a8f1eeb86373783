/*
 * Finishes each kind of login once the account server has answered. loginSuccessData parses the
 * account and stores it in the database, the account file and preferences. It then posts the auth
 * code to "/passport/convert" and fills the bean with the game login. The screen hears the outcome
 * only if it implements LoginConvertView. The guest, auto and switch entry points all end in this
 * same method. The class also starts screens with the shared intent extras and opens the help
 * pages.
 */
package com.evvenia.gup.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the screens do after the account server answers: keep the account, turn the login into the
 * game login, and open the next screen.
 */
public class GiantUtil {
    /**
     * A single static time is shared by all callers, so taps on two different screens within 500
     * ms also count as fast.
     */
    private static long lastClickTime;

    /** A second tap within half a second of the last one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // Example: taps at 2000 ms and 2300 ms give 300 < 500, so true. The time is stored even
        // then, so the next tap is measured from 2300.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static void startIntentBase(Activity activity, Class<?> cls, String mobile, String nationCode, boolean isRegister) {
        // Uses login type 0.
        startIntentBase(activity, cls, mobile, nationCode, isRegister, 0);
    }

    public static void startIntentBase(Activity activity, Class<?> cls, String mobile, String nationCode, boolean isRegister, int loginType) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobile);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, nationCode);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, isRegister);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, loginType);
        activity.startActivity(intent);
    }

    /** Feishu signs in as the other third-party platforms do. */
    public static void gotoFeiShu(Activity activity) {
        // Only screens based on EVVENIABaseActivity can start it. For any other activity nothing
        // happens.
        if (activity instanceof EVVENIABaseActivity) {
            ((EVVENIABaseActivity<?, ?>) activity).wechatAndQQPermissionLogin("feishu");
        }
    }

    /** The account server's web pages: 0 user centre, 1 forgotten password, 6 no SMS code. */
    public static void gotoWebviewAc(Context context, String account, int type, String authCode, GiantInvocation invocation) {
        gotoWebviewAc(context, account, type, authCode, invocation, null);
    }

    public static void gotoWebviewAc(Context context, String account, int type, String authCode, GiantInvocation invocation, String mobile) {
        // The base address comes from a string resource. Example: type 1 gives
        // base?type=1&account=…&auth=…. appendQueryParameter encodes each value.
        Uri.Builder url = Uri.parse(ResourceUtil.getStringForResName(context, "evvenia_gup_string_help_url")).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("account", account)
                .appendQueryParameter("auth", authCode);
        // The mobile parameter is added only when a number is given.
        if (mobile != null) {
            url.appendQueryParameter("mobile", mobile);
        }
        // The page opens in the lib's web view. context is used only to look up the resource.
        IZTLibBase.getInstance().openBaseWeb(url.build().toString());
    }

    public static void saveAccountIntoSPNull(Context context) {
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, 0);
    }

    /** A guest login: the guest account is kept in the visitor file and preferences first. */
    public static void visitorLoginOK(GiantInvocation invocation, Context context, JSONObject jsonObject, String auth) {
        try {
            // getJSONObject throws if there is no "account" object. The catch then skips saving
            // the guest, but loginSuccessData still runs and reports -1 there.
            String visitor = jsonObject.getJSONObject("account").optString("account");
            GiantAccountUtil.saveVisitorToFile(context, visitor);
            ZTSharedPrefs.putPair(context, "giant_visitor_login_info", visitor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when saving the guest failed, so the login itself still goes on.
        loginSuccessData(invocation, context, jsonObject, auth);
    }

    public static void loginAutoOrSwitchData(GiantInvocation invocation, Context context, JSONObject jsonObject, String auth) {
        loginSuccessData(invocation, context, jsonObject, auth);
    }

    /**
     * The server's {"account": ...} and auth code: the account is saved (database, account file,
     * preferences), then its auth code is converted into the game login, which ends the login.
     */
    public static void loginSuccessData(final GiantInvocation invocation, final Context context, JSONObject jsonObject, String auth) {
        // The bean is final so the convert callback can fill in accid, sign and entity.
        final AccountBean bean;
        try {
            // Gson copies fields by name from the "account" object. A missing object throws, so
            // the login ends with -1 and nothing is saved or posted.
            bean = new Gson().fromJson(jsonObject.getJSONObject("account").toString(), AccountBean.class);
        } catch (JSONException e) {
            if (context instanceof LoginConvertView) {
                ((LoginConvertView) context).loginConvertFailure(-1);
            }
            return;
        }
        // The auth code comes from the argument, not from the JSON.
        bean.authCode = auth;
        // The database is saved first because readDBDataToFile rebuilds the account file from it,
        // and that rebuild then includes this account.
        DBManager.getInstance(context).save(bean);
        GiantAccountUtil.readDBDataToFile(context);
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, bean.getUid());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, bean.getView_name());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, bean.getType());

        Map<String, String> params = new HashMap<>();
        params.put("auth", auth);
        // game_id comes from the lib's user info, not from the response.
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        GiantSdkApi.getInstance().post("/passport/convert", params, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String a) {
                // A missing accid or sign becomes "". A missing entity becomes "{}".
                bean.accid = data.optString("accid");
                bean.sign = data.optString("sign");
                JSONObject entity = data.optJSONObject("entity");
                bean.entity = entity != null ? entity.toString() : "{}";
                // The screen is told about success before onLoginComplete hands the bean on with
                // result 0.
                if (context instanceof LoginConvertView) {
                    ((LoginConvertView) context).loginConvertSuccess();
                }
                GiantSdkApi.getInstance().onLoginComplete(invocation, context, 0, bean);
                GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(data);
            }

            @Override
            public void onFailure(int code, String message, JSONObject body) {
                // The body is dropped, so this goes the same way as the two-argument failure.
                onFailure(code, message);
            }

            @Override
            public void onFailure(int code, String message) {
                if (context instanceof LoginConvertView) {
                    ((LoginConvertView) context).loginConvertFailure(code);
                }
            }

            @Override
            public void onVerification(int code, JSONObject body) {
                // A captcha demand is not handled here. It ends the convert as a failure with the
                // server's code and no message.
                onFailure(code, null);
            }
        });
    }
}
