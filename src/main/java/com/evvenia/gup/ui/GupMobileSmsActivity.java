/*
 * Runs the SMS verification screen for a mobile number. initData reads the number and flags from
 * the intent extras, sets which password-switch and privacy rows are visible, and asks the
 * presenter for a code. When the code view reports a complete code, or the user presses next, and
 * privacy is agreed, checkLoginPermission is called. permissionGranted is where the stored
 * mSmsCode is sent through mobileRegister. Presenter results come back through the view callbacks:
 * onSuccess starts the resend countdown, onRegisterSuccess either opens password setup or finishes
 * login, and onFailure clears the typed code.
 */
package com.evvenia.gup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GupSmsCodeView;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 短信验证码
 */
public class GupMobileSmsActivity extends IndexCommonActivity<LoginRegisterView,
        LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {

    /**
     * Number read from the intent extras; when it is empty, sending, resending and submitting all
     * stop with a toast instead of calling the presenter.
     */
    private String mobileAccount;
    /**
     * Last complete code passed in by the code view's input listener; permissionGranted reads it,
     * so it must be set before a submit is triggered.
     */
    private String mSmsCode;
    private boolean isRegister;
    private TextView evvenia_gup_id_tv_mobile;
    private GupSmsCodeView evvenia_gup_id_et_smscode;
    private LinearLayout evvenia_gup_id_lin_exchange_pwd;
    private LinearLayout evvenia_gup_id_lin_privacy;
    private TextView evvenia_gup_id_tv_no_msmcode;
    private TextView evvenia_gup_id_resend_smscode;
    private String nationCode;
    private CheckBox privacyCheckBox;
    /**
     * Starts true, so if the layout has no checkbox, code entry is never blocked by the privacy
     * check.
     */
    private boolean agreePrivacy = true;
    /**
     * Stays -1 only when the intent has no extras, because Bundle.getInt returns 0 for a missing
     * key; the value 2 hides the password-switch row.
     */
    private int loginType = -1;
    private TextView evvenia_gup_id_tv_privacy;
    /**
     * Compared against the key constant itself in the back handler, so the caller marks this case
     * by putting the key name as the extra's value.
     */
    private String status401;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_input_sms_code");
    }

    @Override
    protected void initView() {
        evvenia_gup_id_tv_mobile = findCastViewById("evvenia_gup_id_tv_mobile");
        evvenia_gup_id_et_smscode = findCastViewById("evvenia_gup_id_et_smscode");
        evvenia_gup_id_lin_exchange_pwd = findCastViewById("evvenia_gup_id_lin_exchange_pwd");
        evvenia_gup_id_tv_privacy = findCastViewById("evvenia_gup_id_tv_privacy");
        evvenia_gup_id_lin_exchange_pwd.setOnClickListener(this);
        evvenia_gup_id_lin_privacy = findCastViewById("evvenia_gup_id_lin_privacy");

        evvenia_gup_id_tv_no_msmcode = findCastViewById("evvenia_gup_id_tv_no_msmcode");
        evvenia_gup_id_resend_smscode = findCastViewById("evvenia_gup_id_resend_smscode");
        evvenia_gup_id_tv_no_msmcode.setOnClickListener(this);
        evvenia_gup_id_resend_smscode.setOnClickListener(this);


        privacyCheckBox = findCastViewById("evvenia_gup_privacy_register_check_box");
        // The checkbox is looked up by resource name and may be absent, hence the null check
        // before attaching the listener.
        if (privacyCheckBox != null)
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    agreePrivacy = isChecked;
                }
            });


        evvenia_gup_id_et_smscode.setOnInputListener(new GupSmsCodeView.OnInputListener() {
            @Override
            public void onSuccess(String code) {
                mSmsCode = code;
                GiantSDKLog.getInstance().d("mSmsCode = " + mSmsCode);
                // Refusing here leaves mSmsCode set, so a later next-press after ticking the box
                // can still submit it.
                if (!agreePrivacy) {//未同意隐私条款
                    ToastUtils.showToast(GupMobileSmsActivity.this, ResourceUtil.getStringId(GupMobileSmsActivity.this,
                            "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
                    return;
                }

                // && binds tighter than ||, so this reads as (non-empty and 6 long) or 4 long:
                // "123456" and "1234" submit, while "12345" waits for more input.
                if (!TextUtils.isEmpty(mSmsCode) && mSmsCode.length() == 6 || mSmsCode.length() == 4) {//验证码输入后后自动处理
                    checkLoginPermission();
                }

            }

            @Override
            public void onInput() {
                Log.e("base", "onInput  code =onInput ");
            }
        });

        evvenia_gup_id_et_smscode.setOnNextListener(new GupSmsCodeView.OnNextListener() {
            @Override
            public void nextSuccess() {
                // The next button submits without the length check, relying on permissionGranted
                // to reject an empty code.
                if (!agreePrivacy) {//未同意隐私条款
                    ToastUtils.showToast(GupMobileSmsActivity.this, ResourceUtil.getStringId(GupMobileSmsActivity.this,
                            "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
                    return;
                }
                checkLoginPermission();
            }
        });

    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String title = null;
        if (null != bundle) {
            mobileAccount = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);
            isRegister = bundle.getBoolean(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER);
            nationCode = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
            loginType = bundle.getInt(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE);
            status401 = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_401);

            // Both branches load the same title; only the password-switch row's visibility depends
            // on loginType.
            if (loginType == 2) {
                evvenia_gup_id_lin_exchange_pwd.setVisibility(View.INVISIBLE);
                title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_input_sms_title"));
            } else {
                evvenia_gup_id_lin_exchange_pwd.setVisibility(View.VISIBLE);
                title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_input_sms_title"));
            }

            evvenia_gup_id_tv_mobile.setText(mobileAccount);
        } else
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_get_fail")));
        GupTitleViewUtils.setViewTitle(this, title, true, new GupTitleViewUtils.GupButtonBack() {
            @Override
            public void backSuccess() {
                // Before closing, back opens the account-switch screen when status401 equals the
                // key name, so the user is not left without a login screen.
                if (!TextUtils.isEmpty(status401) && GiantConsts.IntentKey.GIANT_INTENTKEY_401.equals(status401) ) {
                    Intent intent = new Intent(mContext, AccountSwitchActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, null);


        // This block runs after the loginType check above and overrides it: when isRegister is
        // false, the password-switch row is always hidden.
        if (!isRegister) {
            evvenia_gup_id_lin_privacy.setVisibility(View.VISIBLE);
            evvenia_gup_id_lin_exchange_pwd.setVisibility(View.INVISIBLE);
            String pleaseReadString = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_register_read");
            String serviceRuleString = ResourceUtil.getStringForResName(this, "evvenia_gup_string_service_rule");
            String andString = ResourceUtil.getStringForResName(this, "evvenia_gup_string_and");
            String privacyRuleString = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            SpannableStringBuilder style = new SpannableStringBuilder();
            // Offsets below depend on this append order; e.g. with part lengths 4, 6, 1 and 6, the
            // service term spans [4,10) and the privacy term spans [11,17).
            style.append(pleaseReadString).append(serviceRuleString).append(andString).append(privacyRuleString);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColorId(this, "evvenia_gup_color_font_content_blue_f3"));
            style.setSpan(foregroundColorSpan, pleaseReadString.length(), pleaseReadString.length() + serviceRuleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(foregroundColorSpan, pleaseReadString.length() + serviceRuleString.length() + andString.length(), pleaseReadString.length() + serviceRuleString.length()
                    + andString.length() + privacyRuleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The clickable spans cover the same two ranges as the colour spans, so only the two
            // named terms react to taps, not the joining text.
            style.setSpan(serviceRule, pleaseReadString.length(), pleaseReadString.length() + serviceRuleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(privacyRule, pleaseReadString.length() + serviceRuleString.length() + andString.length(), pleaseReadString.length() + serviceRuleString.length()
                    + andString.length() + privacyRuleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            evvenia_gup_id_tv_privacy.setText(style);
            // ClickableSpan taps are only delivered to a TextView that has LinkMovementMethod set.
            evvenia_gup_id_tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());//设置链接
        } else {
            if (loginType == 2) {
                evvenia_gup_id_lin_exchange_pwd.setVisibility(View.INVISIBLE);
            } else {
                evvenia_gup_id_lin_exchange_pwd.setVisibility(View.VISIBLE);
            }
            evvenia_gup_id_lin_privacy.setVisibility(View.GONE);
        }
        // A code is requested every time the screen is set up, without waiting for the user.
        sendCaptcha();
    }


    //服务协议
    private ClickableSpan serviceRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Both terms open the same privacy screen; the trailing 1 here and 2 in privacyRule is
            // the only argument that differs between them.
            GiantUtil.startIntentBase(GupMobileSmsActivity.this, GupNewPrivacyActivity.class,
                    null, null, false, 1);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the term in the paint's link colour and removes the default underline;
            // updateDrawState is called on each draw, not once.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); //去除超链接的下划线
        }
    };

    //隐私声明
    private ClickableSpan privacyRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            GiantUtil.startIntentBase(GupMobileSmsActivity.this, GupNewPrivacyActivity.class,
                    null, null, false, 2);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); //去除超链接的下划线

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click that checkDoubleClick reports as true is dropped before the id checks.
        if (checkDoubleClick(id)) return;

        // Ids are resolved from resource names at run time, so a renamed layout id silently stops
        // matching.
        if (id == ResourceUtil.getId(this, "evvenia_gup_id_tv_no_msmcode")) {
            Log.d("EVVENIABaseActivity", "smscode _problem");
            if (TextUtils.isEmpty(mobileAccount)) {
                showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            } else {
                // Stays empty if the uid or database lookup throws, and the help page is still
                // opened with the empty value.
                String authCode = "";
                try {
                    // Auth code comes from the local database row for the uid stored in shared
                    // prefs.
                    String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                    DBManager dbManager = DBManager.getInstance(this);
                    authCode = dbManager.queryAuthCode(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                    GLog.e("gotoWebviewAc异常 : " + e.toString());
                }
                GiantUtil.gotoWebviewAc(mContext, "", 6, authCode, GiantInvocation.UI, mobileAccount);
            }

        } else if (id == ResourceUtil.getId(this, "evvenia_gup_id_resend_smscode")) {
            sendCaptcha();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_id_lin_exchange_pwd") || id ==
                evvenia_gup_id_lin_exchange_pwd.getId()) {
            Intent intent = new Intent(this, GupMobilePasswordActivity.class);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileAccount);
            // The password screen is always opened as not-register, whatever this screen's own
            // isRegister was.
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, false);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, nationCode);
            startActivity(intent);
        }
    }


    @Override
    protected void permissionGranted() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else {
            // Reads the field once into a final local so the empty check and the presenter call
            // use the same value.
            final String captcha = mSmsCode;
            if (TextUtils.isEmpty(captcha)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_sms_empty")));
            } else {
                // The fourth argument is passed as null on this path.
                getPresenter().mobileRegister(mobileAccount, captcha, nationCode, null);
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCaptcha() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else
            getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER, nationCode);
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        // The new-account path: the server JSON and auth move on to the set-password screen,
        // and this screen stays open.
        if (!isRegister) {//注册
            Intent intent = new Intent(this, GupSettingPasswordActivity.class);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_JSON, jsonObject.toString());
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_AUTH, auth);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileAccount);
            startActivity(intent);
        } else {//快捷登录
            // On the quick-login path this screen is not finished here; the result goes to
            // loginSuccessData, and the keyboard is hidden afterwards.
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                GiantUtil.loginSuccessData(GiantInvocation.UI, GupMobileSmsActivity.this, jsonObject, auth);
                hideKeyboard();
            }
        }
    }


    @Override
    public void onSuccess(JSONObject jsonObject, String string) {
        // Defaults to 0 when the response is null or has no lock_time, and that 0 is still passed
        // to the countdown.
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            }
        }

        // Greys the resend button while the countdown runs; notify restores its text and blue
        // colour when time runs out.
        evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_c5")));

        // sendCaptchaSucc drives the countdown on the resend button; e.g. a lock_time of 60 from
        // the server is handed in as 60.
        sendCaptchaSucc(lock_time, evvenia_gup_id_resend_smscode, new GiantCountTimer.TimeOverNotify() {
            @Override
            public void notify(long time) {
                evvenia_gup_id_resend_smscode.setText(ResourceUtil.getStringId(mContext, "evvenia_gup_string_sms_resend"));
                evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_blue_f3")));
            }
        });
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        // Shared error handling runs first; the code box is then emptied so a wrong code has to be
        // typed again.
        onCommonFailure(statusCode, error_msg);
        if (null != evvenia_gup_id_et_smscode) {
            evvenia_gup_id_et_smscode.clearEditor();
        }
    }


    @Override
    public void onNetError(Throwable throwable) {
        onCommonNetError(throwable);
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int errorCode) {
        // The loading dialog is closed on both convert outcomes; failure also shows the server
        // error text for errorCode.
        dismissDialog();
        showToast(ZTException.ServerFail(null, errorCode));
        // After this the input listener is gone, so typing a full code no longer submits; the next
        // button still does.
        restoreViewState();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops a late code-view callback from submitting after the screen
        // is destroyed.
        restoreViewState();
    }

    private void restoreViewState() {
        // Only the input listener is cleared; the next listener set in initView stays attached.
        evvenia_gup_id_et_smscode.setOnInputListener(null);
        hideKeyboard();
    }

    private void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, in which case there is
        // nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // Hides the soft keyboard using the decor view's window token; flag 0 means no
                // extra hide conditions.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
