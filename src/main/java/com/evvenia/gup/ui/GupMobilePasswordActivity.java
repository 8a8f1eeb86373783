/*
 * Collects the password for a mobile account passed in the intent extras and submits a passport
 * login through LoginRegisterPresenter. The login button and the keyboard's Done action both go
 * through loginAccountSwitch, which may request storage permission but calls loginAccount whether
 * it is granted or denied. loginAccount checks the account and password before showing the
 * progress dialog and calling passportLogin. Presenter callbacks hand a register success to
 * GiantUtil.loginSuccessData and send failures to the shared handlers. The screen also toggles
 * password visibility, ends itself when the SMS code option is tapped and can open the
 * forgotten-password web page.
 */
package com.evvenia.gup.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.widget.CleanEditText;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import org.json.JSONObject;

public class GupMobilePasswordActivity extends IndexCommonActivity<LoginRegisterView, LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {


    private CleanEditText evvenia_gup_id_et_login_password;
    private LinearLayout evvenia_gup_id_lin_exchange_smscode;
    private View evvenia_gup_id_fram_login;
    private TextView evvenia_gup_id_tv_forget_passwd;
    private ImageView evvenia_gup_id_ac_eyes_iv;
    private LinearLayout evvenia_gup_id_ac_eyes_lay;
    private String mobileAccount;
    private String nationCode;
    /**
     * Nothing in this class assigns it, so it stays 0 and loginAccount always takes the password
     * branch.
     */
    private int loginType = 0;
    /**
     * True while the password is shown as plain text; it starts false, so the first tap on the eye
     * reveals the text.
     */
    private boolean eyeOpen = false;


    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }


    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_input_password_code");
    }

    @Override
    protected void initData() {
        Bundle mbundle = getIntent().getExtras();
        // Without extras the account and nation code stay null; loginAccount and the
        // forgot-password branch catch this with their own empty-account checks.
        if (mbundle != null) {
            mobileAccount = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);
            nationCode = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
        } else {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        }
    }

    @Override
    protected void initView() {
        GupTitleViewUtils.setViewTitle(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_string_password_login_title")),
                true, new GupTitleViewUtils.GupButtonBack() {
                    @Override
                    public void backSuccess() {
                        finish();
                    }
                }, null);

        evvenia_gup_id_lin_exchange_smscode = findCastViewById("evvenia_gup_id_lin_exchange_smscode");
        evvenia_gup_id_et_login_password = findCastViewById("evvenia_gup_id_et_login_password");
        evvenia_gup_id_fram_login = findCastViewById("evvenia_gup_id_fram_login");
        evvenia_gup_id_tv_forget_passwd = findCastViewById("evvenia_gup_id_tv_forget_passwd");
        // The link is hidden here yet still gets its underline and click listener below, so making
        // it visible is enough to enable that flow.
        evvenia_gup_id_tv_forget_passwd.setVisibility(View.GONE);
        //设置下划线并加清晰
        evvenia_gup_id_tv_forget_passwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // turned back on afterwards.
        evvenia_gup_id_tv_forget_passwd.getPaint().setAntiAlias(true);
        evvenia_gup_id_ac_eyes_lay = findCastViewById("evvenia_gup_id_ac_eyes_lay");
        evvenia_gup_id_ac_eyes_iv = findCastViewById("evvenia_gup_id_ac_eyes_iv");
        evvenia_gup_id_ac_eyes_lay.setOnClickListener(this);
        evvenia_gup_id_fram_login.setOnClickListener(this);
        evvenia_gup_id_lin_exchange_smscode.setOnClickListener(this);
        evvenia_gup_id_tv_forget_passwd.setOnClickListener(this);
        evvenia_gup_id_et_login_password.setOnEditorActionListener(mEditorActionListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Branches run only when the tap is not treated as a double click; they are separate ifs,
        // and each view id matches one of them.
        if (!checkDoubleClick(id)) {
            if (id == ResourceUtil.getId(this, "evvenia_gup_id_lin_exchange_smscode")) {
                finish();
            }
            if (id == ResourceUtil.getId(this, "evvenia_gup_id_ac_eyes_lay")) {
                // Plain text uses HideReturnsTransformationMethod and masked text uses
                // PasswordTransformationMethod, with the eye icon swapped to match.
                if (eyeOpen) {
                    evvenia_gup_id_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_sel"));
                    eyeOpen = false;
                } else {
                    evvenia_gup_id_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_nor"));
                    eyeOpen = true;
                }
                // Puts the cursor at the end of the text after the switch, or at 0 when the field
                // is empty.
                evvenia_gup_id_et_login_password.setSelection(TextUtils.isEmpty(evvenia_gup_id_et_login_password.getText()) ? 0 : evvenia_gup_id_et_login_password.length());
            }

            if (id == evvenia_gup_id_fram_login.getId()) {
                loginAccountSwitch();
            }
            if (id == evvenia_gup_id_tv_forget_passwd.getId()) {
                // Without an account only the toast is shown and the page is not opened.
                if (TextUtils.isEmpty(mobileAccount)) {
                    showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
                } else {
                    // authCode stays empty if reading the uid or querying the database fails, and
                    // the page is still opened with that empty value and the literal 1.
                    String authCode = "";
                    try {
                        String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                        authCode = DBManager.getInstance(this).queryAuthCode(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLog.e("gotoWebviewAc异常 : " + e.toString());
                    }
                    GiantUtil.gotoWebviewAc(mContext, mobileAccount, 1, authCode, GiantInvocation.UI);
                }
            }
        }
    }

    /**
     * 通行证账号登录
     */
    private void loginAccount() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else {
            if (loginType == 0) {
                // Trimming first means surrounding spaces do not count; for example "  abc1234 "
                // becomes seven characters and fails the length check below.
                String password = evvenia_gup_id_et_login_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_password_empty")));
                } else {
                    // Passwords shorter than eight characters get the account-error toast and
                    // never reach the server.
                    if (password.length() < 8) {
                        ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_account_error")));
                    } else {
                        // The progress dialog opens only when the request is really sent; null is
                        // passed for the captcha and every argument other than account, password
                        // and nation code.
                        showDialog();
                        getPresenter().passportLogin(mobileAccount, password, null, null, nationCode, null);
                    }
                }
            }
        }
    }


    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, mContext, jsonObject, auth);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {

    }

    @Override
    public void onFailure(int statusCode, String descr) {
        onCommonFailure(statusCode, descr);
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
    public void loginConvertFailure(int code) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }


    /**
     * 检测权限后进行账号登录
     */
    private void loginAccountSwitch() {
        // If the storage or phone group is not granted, storage is requested; both callbacks call
        // loginAccount, so a refusal delays login but never blocks it.
        if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    Log.d(" loginAccount();", "onGranted");
                    loginAccount();
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    Log.e(" loginAccount();", "permission onDenied");
                    loginAccount();
                }
            });
        } else {
            loginAccount();
        }
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // 当按了完成
                    loginAccountSwitch();
                    break;
            }
            // Returning false leaves the action unconsumed, so the TextView's default Done
            // handling still runs after the login attempt.
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
