/*
 * Account-and-password login screen. It prefills the account from the launching intent, lets the
 * user show or hide the password, and sends the trimmed credentials to the presenter's
 * passportLogin. Results come back through onSuccess, onFailure, onNetError and
 * onVerificationImage. The last of these opens a captcha dialog whose callback sends the same
 * fields again, this time with the captcha id and input. The back button reopens
 * AccountSwitchActivity only when the 401 extra holds the matching key constant.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.presenter.LoginPassportPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.widget.CleanEditText;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：帐号密码 登录
 */
public class LoginPassportActivity extends EVVENIABaseActivity<LoginPassportView, LoginPassportPresenter>
    implements View.OnClickListener, LoginPassportView, LoginConvertView {
  private CleanEditText evvenia_gup_et_passport;
  private ImageView evvenia_gup_iv_password;
  private EditText evvenia_gup_et_input_password;
  private TextView evvenia_gup_tv_login;
  private TextView evvenia_gup_tv_forget_password;
  private TextView evvenia_gup_tv_login_title;
  private LinearLayout evvenia_gup_et_input_password_eye;
  private ImageView evvenia_gup_ac_eyes_iv;

  /**
   * False means the password is masked. onClick flips this flag together with the transformation
   * method and the eye icon, so the three stay in step.
   */
  private boolean eyeOpen = false;
  /**
   * Filled from the intent extras in initData. It stays null when the activity is started without
   * a bundle.
   */
  private String account;
  /**
   * Compared against the key constant itself, not a boolean, when the back button is pressed.
   */
  private String status401;
  private String nationCode;

  @Override protected int setLayout() {
    return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_login_passport");
  }

  @Override protected void initView() {
    evvenia_gup_et_passport =
        findCastViewById("evvenia_gup_et_passport");
    evvenia_gup_iv_password = findCastViewById("evvenia_gup_iv_password");
    evvenia_gup_et_input_password = findCastViewById("evvenia_gup_et_input_password");
    evvenia_gup_tv_login = findCastViewById("evvenia_gup_tv_login");
    evvenia_gup_tv_forget_password = findCastViewById("evvenia_gup_tv_forget_password");
    // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
    // switched back on in the next line.
    evvenia_gup_tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    evvenia_gup_tv_forget_password.getPaint().setAntiAlias(true);//抗锯齿
    evvenia_gup_tv_login_title = findCastViewById("evvenia_gup_tv_login_title");

    evvenia_gup_et_input_password_eye =
        findCastViewById("evvenia_gup_et_input_password_eye");
    evvenia_gup_ac_eyes_iv = findCastViewById("evvenia_gup_ac_eyes_iv");
    evvenia_gup_et_input_password_eye.setOnClickListener(this);
    evvenia_gup_tv_login.setOnClickListener(this);
    evvenia_gup_tv_forget_password.setOnClickListener(this);

    evvenia_gup_tv_login.setEnabled(true);
  }

  @Override protected void initData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      account = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);//默认的账号
      status401 = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_401);
      nationCode = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
      // Only a non-empty account is shown. setSelection puts the cursor after the last character,
      // so "abc" leaves it at 3.
      if (!TextUtils.isEmpty(account)) {
        evvenia_gup_et_passport.setText(account + "");
        evvenia_gup_et_passport.setSelection(TextUtils.isEmpty(evvenia_gup_et_passport.getText()) ? 0 : evvenia_gup_et_passport.length());
      }
    }

    //设置导航条的属性
    String title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_passport_title"));
        GupTitleViewUtils.setViewTitle(this, title, true, new GupTitleViewUtils.GupButtonBack() {
            @Override public void backSuccess() {
                // AccountSwitchActivity is started only when the extra equals GIANT_INTENTKEY_401
                // exactly. finish() runs in every case, so this screen always closes on back.
                if (!TextUtils.isEmpty(status401)) {
                    if (GiantConsts.IntentKey.GIANT_INTENTKEY_401.equals(status401)) {
                        startActivity(new Intent(mContext, AccountSwitchActivity.class));
                    }
                }
                finish();
            }
        }, null);
  }

  //点击效果
  @Override public void onClick(View v) {
    int id = v.getId();
    // A click is dropped when checkDoubleClick reports true for the same view id.
    if (checkDoubleClick(id)) return;
    // View ids are looked up by name at runtime through ResourceUtil. They are not compile-time
    // constants, so an if-else chain is used instead of a switch.
    if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login")) {//登录按钮点击
      checkLoginPermission();
    } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_forget_password")) {//忘记密码
      // If the uid or database lookup throws, authCode stays an empty string and the web view is
      // still opened with the typed account and mode 1.
      String authCode = "";
      try {
        String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        authCode = DBManager.getInstance(this).queryAuthCode(uid);
      } catch (Exception e) {
        e.printStackTrace();
        GLog.e("gotoWebviewAc异常 : " + e.toString());
      }
      String loginAccount = evvenia_gup_et_passport.getText().toString().trim();
      GiantUtil.gotoWebviewAc(this, loginAccount, 1, authCode, GiantInvocation.UI);
    } else if (id == ResourceUtil.getId(this, "evvenia_gup_et_input_password_eye")) {//眼睛
      // While the password is visible, this branch masks it again and shows the "sel" eye icon.
      if (eyeOpen) {//密码不可见
        evvenia_gup_et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_sel"));
        eyeOpen = false;
      } else {//密码可见
        evvenia_gup_et_input_password.setTransformationMethod(
            HideReturnsTransformationMethod.getInstance());
        evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_nor"));
        eyeOpen = true;
      }
      //保持并聚集焦点
      evvenia_gup_et_input_password.setSelection(TextUtils.isEmpty(evvenia_gup_et_input_password.getText()) ? 0 : evvenia_gup_et_input_password.length());
    }
  }

  @NonNull @Override public LoginPassportPresenter createPresenter() {
    return new LoginPassportPresenter();
  }

  @Override public void onSuccess(JSONObject jsonObject, String auth) {
    // Nothing happens when the JSON text is empty. Otherwise GiantUtil.loginSuccessData handles
    // the result with the auth string. This path does not dismiss the progress dialog.
    if (TextUtils.isEmpty(jsonObject.toString())) {
      return;
    }
    GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
  }

  @Override public void onFailure(int statusCode, String content) {
    dismissDialog();
    // Status 412 goes to onCheckSupport. Any other failure shows the server message as a toast and
    // reports a completed login with code 1 and an empty AccountBean.
    if (412 == statusCode) {
      onCheckSupport(statusCode, content);
    } else {
      showToast(content);
      GiantSdkApi.getInstance()
          .onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());
    }
  }

  /**
   * The progress dialog is dismissed before the error is shown so it does not stay on screen.
   */
  @Override public void onNetError(Throwable t) {
    dismissDialog();
    showNetError(t);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 1 is passed on to the caller before this screen closes; any other result
    // leaves it open.
    if (resultCode == 1) {
      setResult(resultCode);
      finish();
    }
  }

  @Override public void onVerificationImage(int code, JSONObject jsonObject) {
    dismissDialog();
    //土司提示
    if (jsonObject != null) {
      // A toast is shown only when the response has a "detail" field. The captcha dialog opens
      // either way, even when jsonObject is null.
      if (jsonObject.has("detail")) {
        try {
          String detail = jsonObject.getString("detail");
          showToast(ZTException.ServerFail(detail, code));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    final GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
    mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
      @Override public void onBack(String captchaId, String captchaInput) {
        //去登录
        String account = evvenia_gup_et_passport.getText().toString().trim();
        String password = evvenia_gup_et_input_password.getText().toString().trim();
        showDialog();
        // The captcha id and typed input fill the two captcha slots; the last two arguments stay
        // null, as in the first attempt.
        getPresenter().passportLogin(account, password, captchaId, captchaInput, null, null);
      }
    });
    mGiantcaptchaDialog.show();
  }

  @Override public void loginConvertSuccess() {
    dismissDialog();
  }

  @Override public void loginConvertFailure(int code) {
    dismissDialog();
    // No server detail is available here, so the message comes from the status code alone.
    showToast(ZTException.ServerFail(null, code));
  }

  @Override protected void permissionGranted() {
    // Both values are trimmed first, so input made only of spaces counts as empty. The account is
    // checked before the password, so the user sees at most one toast.
    String account = evvenia_gup_et_passport.getText().toString().trim();
    String password = evvenia_gup_et_input_password.getText().toString().trim();
    if (TextUtils.isEmpty(account)) {
      ZTGiantCommonUtils.ZTToast.showShort(this,
          getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_account_empty")));
    } else if (TextUtils.isEmpty(password)) {
      ZTGiantCommonUtils.ZTToast.showShort(this,
          getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_password_empty")));
    } else {//去登陆
      showDialog();
      // The first attempt sends null for the captcha id, captcha input and the two trailing
      // arguments. A captcha request later comes back through onVerificationImage.
      getPresenter().passportLogin(account, password, null, null, null, null);
    }
  }
}
