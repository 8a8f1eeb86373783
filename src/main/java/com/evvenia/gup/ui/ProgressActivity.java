/*
 * Runs an automatic login for an account passed in through the intent, showing only a progress
 * dialog. initData reads the AccountBean extra and calls checkLoginPermission, and
 * permissionGranted sends that account's auth code to the presenter's autoLoginAuth. On success
 * the response goes to GiantUtil.loginAutoOrSwitchData. A failure either opens a re-login screen
 * chosen by the account type or returns to AccountSwitchActivity. backFinishAc decides whether the
 * Back key closes the screen.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;

import org.json.JSONObject;

public class ProgressActivity extends EVVENIABaseActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {
    /**
     * Replaced in initData by the intent's AccountBean extra; its type, mobile, nation code and
     * auth code drive the login and the failure routing.
     */
    AccountBean oldAccount = new AccountBean();
    /**
     * Starts false, so Back is ignored until a convert failure sets it.
     */
    private boolean backFinishAc = false;
    @Override
    protected int setLayout() {
        // Returns 0, so no layout resource id is supplied.
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        try {
            oldAccount = (AccountBean) getIntent().getSerializableExtra("AccountBean");
            checkLoginPermission();
        } catch (Exception e) {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }

    }


    @Override
    public void loginConvertSuccess() {
        backFinishAc = false;
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        // Set before finishing, so a Back press during teardown is allowed to close the screen.
        backFinishAc = true;
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
        Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
        startActivity(intent);
        finish();
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onAuthLoginFailure(int code, String message) {
        dismissDialog();
        if (412 == code) {
            // Code 412 goes to onCheckSupport with its extra flag set to true; other codes show
            // the message first.
            onCheckSupport(code, message, true);
        } else {
            showToast(message);
            // For code 401, type 1 reopens the passport login with the view name, and type 2
            // reopens SMS login with the mobile number and nation code. Both use request code 2
            // and return without finishing; any other case falls through to the switch screen.
            if (code == 401 && oldAccount.getType() != 0) {
                String mobileStr = oldAccount.getMobile();

                if (oldAccount.getType() == 1) {
                    Intent mIntent = new Intent(ProgressActivity.this, LoginPassportActivity.class);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, oldAccount.getView_name());
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                    startActivityForResult(mIntent, 2);
                    return;
                } else if (oldAccount.getType() == 2) {

                    Intent mIntent = new Intent(ProgressActivity.this, GupMobileSmsActivity.class);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileStr);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, oldAccount.getNationcode());
                    mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                    startActivityForResult(mIntent, 2);

                    return;
                }


            }

            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 2, whatever its resultCode, opens the switch screen and then
        // clears the application's tracked activities.
        if (requestCode == 2) {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);

            if (ZTBaseApplication.getInstance() != null) {
                ZTBaseApplication.getInstance().clearActivity();
            }


        }
    }

    @Override
    public void onAuthLoginFailure(int code, String message, JSONObject data) {
        // The extra data is ignored, so this path handles failures the same way as the
        // two-argument version.
        this.onAuthLoginFailure(code, message);
    }


    @Override
    public void onAuthLoginSuccess(JSONObject data, String authCode) {
        // An empty response text sends the user to the switch screen instead of completing the
        // login.
        if (!TextUtils.isEmpty(data.toString())) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, data, authCode);
        } else {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onGuestVerificationImage(int code, JSONObject data) {

    }

    @Override
    public void onGuestSuccess(JSONObject data, String authCode) {
        backFinishAc = false;
        dismissDialog();
    }

    @Override
    public void onGuestFailure(int code, String message) {

    }

    @Override
    public void onGuestNetError(Throwable t) {
        dismissDialog();
        showNetError(t);

    }

    @Override
    protected void permissionGranted() {
        super.permissionGranted();
        showDialog(false);
        // No captcha key or code is passed for this auto-login attempt.
        getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless backFinishAc is set, so the user cannot leave while the login
        // is running.
        if (backFinishAc) {
            finish();
        }
    }

}
