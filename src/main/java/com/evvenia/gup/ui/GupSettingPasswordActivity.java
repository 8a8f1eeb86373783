/*
 * Lets a user who signed in by mobile set a password before login completes. initData reads the
 * account JSON, an auth token and the mobile account from the extras, and takes uid and stk from
 * the JSON's "account" object. Confirm checks the input and calls the presenter's settingPwd,
 * which answers through settingPwdSuccess, settingPwdFailure or settingPwdError; each one
 * dismisses the progress dialog. Cancel, close and success each pass the stored JSON and an auth
 * value to GiantUtil.loginSuccessData, so skipping the password step still completes login when
 * the JSON was parsed.
 */
package com.evvenia.gup.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.SettingPasswordView;
import com.evvenia.gup.presenter.SettingPasswordPresenter;
import com.evvenia.gup.widget.CleanEditText;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class GupSettingPasswordActivity extends IndexCommonActivity<SettingPasswordView, SettingPasswordPresenter>
        implements View.OnClickListener, SettingPasswordView {

    private ImageView evvenia_gup_id_ac_eyes_iv, evvenia_gup_id_close_windows;
    private CleanEditText evvenia_gup_id_et_login_password;
    private LinearLayout evvenia_gup_id_ac_eyes_lay;
    private View evvenia_gup_id_frame_ok;
    private Button evvenia_gup_id_button_cancel;
    private TextView evvenia_gup_id_tv_mobile_hint;
    /**
     * false means the password is masked; each tap on the eye layout flips it.
     */
    private boolean eyeOpen = false;

    /**
     * Filled only in initData; uid and stk stay null when the JSON is missing or fails to parse.
     */
    private String userStrJson, auth, stk, uid, mobileAccount;
    private JSONObject userJsonObject;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_setting_password");
    }

    @Override
    protected void initView() {
        evvenia_gup_id_et_login_password = findCastViewById("evvenia_gup_id_et_login_password");
        evvenia_gup_id_et_login_password.setHint(getString(ResourceUtil.getStringId(this, "evvenia_gup_string_hint_input_mobile_setting_password")));
        evvenia_gup_id_button_cancel = findCastViewById("evvenia_gup_id_button_cancel");
        evvenia_gup_id_frame_ok = findCastViewById("evvenia_gup_id_frame_ok");
        evvenia_gup_id_tv_mobile_hint = findCastViewById("evvenia_gup_id_tv_mobile_hint");
        evvenia_gup_id_ac_eyes_lay = findCastViewById("evvenia_gup_id_ac_eyes_lay");
        evvenia_gup_id_ac_eyes_iv = findCastViewById("evvenia_gup_id_ac_eyes_iv");
        evvenia_gup_id_close_windows = findCastViewById("evvenia_gup_id_close_windows");
        evvenia_gup_id_ac_eyes_lay.setOnClickListener(this);
        evvenia_gup_id_et_login_password.setOnClickListener(this);
        evvenia_gup_id_button_cancel.setOnClickListener(this);
        evvenia_gup_id_frame_ok.setOnClickListener(this);
        evvenia_gup_id_close_windows.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Bundle mbundle = this.getIntent().getExtras();
        if (mbundle != null) {
            userStrJson = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_JSON);
            auth = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_AUTH);
            mobileAccount = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);
            if (userStrJson != null && !TextUtils.isEmpty(userStrJson)) {
                try {
                    // If the outer JSON parses but "account" is missing, get throws JSONException
                    // after userJsonObject has been set, leaving it non-null while uid and stk
                    // stay null.
                    userJsonObject = new JSONObject(userStrJson);
                    // The "account" object is written back to a string and mapped onto AccountBean
                    // with Gson.
                    AccountBean accountBean = new Gson().fromJson(userJsonObject.get("account").toString(), AccountBean.class);
                    stk = accountBean.stk;
                    uid = accountBean.uid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            evvenia_gup_id_tv_mobile_hint.setText(getString(ResourceUtil.getStringId(this, "evvenia_gup_string_please_for_account")) + mobileAccount + getString(ResourceUtil.getStringId(this, "evvenia_gup_string_set_password")));
        } else {
            // Without extras, the same failure text goes into the hint and a toast, and every
            // field stays null.
            evvenia_gup_id_tv_mobile_hint.setText(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        }
    }

    @NonNull
    @Override public SettingPasswordPresenter createPresenter() {
        return new SettingPasswordPresenter();
    }

    @Override public void onClick(View v) {
        int vid = v.getId();
        // The whole click is ignored when checkDoubleClick returns true for this id.
        if (!checkDoubleClick(vid)) {
            // Ids are resolved by name at runtime, so they are compared with a chain of ifs rather
            // than a switch.
            if (vid == ResourceUtil.getId(this, "evvenia_gup_id_button_cancel")) {
                // Login is delivered only when the JSON was parsed; the screen closes either way.
                if (null != userJsonObject && !TextUtils.isEmpty(userJsonObject.toString())) {
                    GiantUtil.loginSuccessData(GiantInvocation.UI, mContext, userJsonObject, auth);
                }
                finish();
            }
            if (vid == ResourceUtil.getId(this, "evvenia_gup_id_ac_eyes_lay")) {
                if (eyeOpen) {
                    evvenia_gup_id_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_eye_sel"));
                    eyeOpen = false;
                } else {
                    evvenia_gup_id_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_eye_nor"));
                    eyeOpen = true;
                }
                // Changing the transformation method is followed by placing the cursor after the
                // last character, or at 0 when the field is empty.
                evvenia_gup_id_et_login_password.setSelection(!TextUtils.isEmpty(evvenia_gup_id_et_login_password.getText()) ? evvenia_gup_id_et_login_password.length() : 0);
            }
            if (vid == ResourceUtil.getId(this, "evvenia_gup_id_frame_ok")) {
                String newPassword = evvenia_gup_id_et_login_password.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_password_empty")));
                } else {
                    // For example, "abc12345" (8 characters) passes and sends the request, while
                    // "abc1234" (7 characters) only shows a toast.
                    if (newPassword.length() >= 8) {
                            // The dialog opened here is dismissed by whichever of the three
                            // presenter callbacks fires.
                            showDialog();
                            getPresenter().settingPwd(uid, auth, stk, newPassword);
                    } else {
                        showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_account_error")));
                    }
                }
            }
            // Closing delivers login when the JSON was parsed, then calls clearActivity on the
            // application instance when one exists, instead of calling finish.
            if (vid == ResourceUtil.getId(this, "evvenia_gup_id_close_windows")) {
                if (null != userJsonObject && !TextUtils.isEmpty(userJsonObject.toString())) {
                    GiantUtil.loginSuccessData(GiantInvocation.UI, mContext, userJsonObject, auth);
                }
                if (ZTBaseApplication.getInstance() != null) {
                    ZTBaseApplication.getInstance().clearActivity();
                }
            }
        }
    }

    /**
     * Passes the auth handed back by the presenter, not the field read from the intent. This
     * callback does not finish the screen.
     */
    @Override public void settingPwdSuccess(JSONObject pwdJson, String auth) {
        dismissDialog();
        if (null != userJsonObject && !TextUtils.isEmpty(userJsonObject.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, mContext, userJsonObject, auth);
        }
    }

    @Override
    public void settingPwdFailure(int errCode, String errInfo) {
        dismissDialog();
        // Error reporting is left to the base class's common failure handler.
        onCommonFailure(errCode, errInfo);
    }

    @Override public void settingPwdError(Throwable e) {
        dismissDialog();
        // Network and other thrown errors go to the base class's common handler.
        onCommonNetError(e);
    }
}
