package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.GupNewPrivacyActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's login: which screen opens first, the requests to the account server, and the end of
 * every login path (onLoginComplete).
 */
public class GiantSdkApi {
    /** The account (passport) server; the SDK setting of the server URL points it elsewhere. */
    private static final String PASSPORT_URL = "https://passport.sdkvendor.example";
    /** The server asks for a captcha before it answers. */
    public static final int CODE_CAPTCHA = 428;

    private static volatile GiantSdkApi instance;

    public static GiantSdkApi getInstance() {
        if (instance == null) {
            synchronized (GiantSdkApi.class) {
                if (instance == null) {
                    instance = new GiantSdkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Privacy page first while the user has not agreed to it; then the auto login with the account
     * last logged in (unless it logged out), the saved accounts, or the login page when none is
     * saved.
     */
    public void doLogin(boolean auto) {
        Context context = IZTLibBase.getInstance().getContext();
        Intent intent;
        if (!ZTSharedPrefs.getBoolean(context, "giant_user_agree_privacy")) {
            intent = new Intent(context, GupNewPrivacyActivity.class);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON, true);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_LOGIN_IS_AUTO, auto);
        } else {
            GiantAccountUtil.readFileDataToDB(context);
            DBManager db = DBManager.getInstance(context);
            String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
            AccountBean last = TextUtils.isEmpty(uid) ? null : db.query(uid);
            if (auto && last != null && !TextUtils.isEmpty(last.getAuthCode())
                    && !ZTSharedPrefs.getBoolean(context, "giant_user_is_logout")) {
                intent = new Intent(context, ProgressActivity.class);
                intent.putExtra("AccountBean", last);
            } else if (db.queryAll().size() > 0) {
                intent = new Intent(context, AccountSwitchActivity.class);
            } else {
                intent = new Intent(context, MainGiantActivity.class);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Tells the game the login's result (message 1): code 0 with the account's accid, sign and
     * entity, and closes the login screens; any other code is a failure and the screens stay.
     */
    public void onLoginComplete(GiantInvocation invocation, Context context, int code, AccountBean bean) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = code;
        if (code == 0) {
            try {
                msg.put("accid", bean.accid);
                msg.put("sign", bean.sign);
                msg.put("entity", new JSONObject(bean.entity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IZTLibBase.getUserInfo().set("accid", bean.accid);
            IZTLibBase.getUserInfo().set("sign", bean.sign);
            IZTLibBase.getUserInfo().set("entity", bean.entity);
            ZTSharedPrefs.putPair(context, "giant_user_is_logout", Boolean.FALSE);
        }
        IZTLibBase.getInstance().sendMessage(1, msg);
        if (code == 0 && ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().clearActivity();
        }
    }

    /**
     * Posts to the account server. Its answer is {"code", "detail", "data", "auth"}: code 0 is a
     * success, CODE_CAPTCHA asks for a captcha, any other code is a failure.
     */
    public void post(String path, Map<String, String> params, final ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                requestParams.put(e.getKey(), e.getValue());
            }
        }
        ((ZTPostBuilder) ZTHttpService.post().url(PASSPORT_URL + path)).addParams(requestParams)
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean bean) {
                        super.onSuccess(bean);
                        answer(bean.rawResponse, callback);
                    }

                    @Override
                    public void onServerFailure(int code, String error) {
                        super.onServerFailure(code, error);
                        callback.onFailure(code, error);
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        callback.onNetError(e);
                    }
                });
    }

    private static void answer(String raw, ResponseCallback callback) {
        JSONObject body;
        try {
            body = new JSONObject(raw);
        } catch (JSONException e) {
            callback.onNetError(e);
            return;
        }
        int code = body.optInt("code", -1);
        if (code == 0) {
            JSONObject data = body.optJSONObject("data");
            callback.onSuccess(code, data != null ? data : new JSONObject(), body.optString("auth"));
        } else if (code == CODE_CAPTCHA) {
            callback.onVerification(code, body);
        } else {
            callback.onFailure(code, body.optString("detail"), body);
        }
    }
}
