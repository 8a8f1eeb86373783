/*
 * Builds the list of other login choices for this screen and runs guest login through
 * AccountListPresenter. initData reads the index flag and calls initConfig and initLoginTypeData.
 * It then adds one tappable entry per icon, starting from an index that depends on the mobile
 * config and on saved accounts. permissionGranted starts a guest login; the onGuest callbacks hand
 * success to GiantUtil.visitorLoginOK, send failures to the shared handlers, or open a captcha
 * dialog that repeats the login with the answer.
 */
package com.evvenia.gup.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.AccountListView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountListPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class GupAccountListActivity extends IndexCommonActivity<AccountListView, AccountListPresenter> implements View.OnClickListener, LoginConvertView,AccountListView {

    private LinearLayout evvenia_gup_id_accounttype_ll;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_account_list");
    }

    @Override
    protected void initView() {
        evvenia_gup_id_accounttype_ll = findCastViewById("evvenia_gup_id_accounttype_ll");
    }

    @Override
    protected void initData() {
        GupTitleViewUtils.setViewTitle(this,
                getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_chose_title")));

        try {
            // Defaults to false when the extra is absent; any exception is swallowed and hasIndex
            // keeps its previous value.
            hasIndex = getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, false);
        } catch (Exception e) {
        }
        initConfig();
        initLoginTypeData();
        try {
            // Entries are built only when there are more than two icons; an exception while
            // building, such as a failed cast of the layout params, is printed and leaves whatever
            // entries were already added.
            if (drawableIdList.size()>2) {
                initAccountListView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAccountListView() {
        // Skips the first four icons unless the mobile option is configured or at least one
        // account is saved locally, in which case only two are skipped; for example six icons, no
        // mobile config and no saved accounts give entries for indexes 4 and 5.
        int j = 4;
        int accountSize=DBManager.getInstance(this).queryAll().size();
        if (AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
            j = 2;
        } else if (!AccountLayoutService.checkIsConfigMobile(resourceConfigList) && accountSize > 0) {
            j = 2;
        }
        for (; j < drawableIdList.size(); j++) {
            View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_gup_layout_account_list_item"), null);
            ImageView evvenia_gup_id_accounttype_iv = view.findViewById(ResourceUtil.getId(this, "evvenia_gup_id_accounttype_iv"));
            TextView evvenia_gup_id_accounttype_tv = view.findViewById(ResourceUtil.getId(this, "evvenia_gup_id_accounttype_tv"));
            // The label stays invisible but is still set, and the same label becomes the tag that
            // the click handler routes on, with an empty string when the tag is missing.
            evvenia_gup_id_accounttype_tv.setVisibility(View.INVISIBLE);
            evvenia_gup_id_accounttype_iv.setImageResource((int) drawableIdList.get(j));
            evvenia_gup_id_accounttype_tv.setText(stringIdList.get(j).toString());
            view.setTag(stringIdList.get(j).toString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    router(v.getTag() == null ? "" : v.getTag().toString());
                }
            });
            evvenia_gup_id_accounttype_ll.addView(view);
        }
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) evvenia_gup_id_accounttype_ll.getLayoutParams ();
        // In the six-icon example only two entries exist, so gravity becomes CENTER; starting at
        // index 2 adds four and leaves gravity unchanged.
        if (evvenia_gup_id_accounttype_ll.getChildCount() < 4) {
            mLayoutParams.gravity = Gravity.CENTER;
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (checkDoubleClick(id)) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public AccountListPresenter createPresenter() {
        return new AccountListPresenter();
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // Only the status code feeds the message here; null is passed where a detail string would
        // go.
        showToast(ZTException.ServerFail(null, code));
    }




    @Override
    protected void permissionGranted() {
        showDialog();
        // Prefers the visitor record in shared preferences, falls back to the copy read from a
        // file when that is empty, then logs in without captcha values.
        String visitor = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        if (TextUtils.isEmpty(visitor)) {
            visitor = GiantAccountUtil.getVisitorFromFile(this);
        }
        getPresenter().guestLogin(this, visitor, null, null);
    }


    @Override
    public void onGuestFailure(int statusCode, String content) {
        onCommonFailure(statusCode, content);
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.visitorLoginOK(GiantInvocation.UI, this, jsonObject, auth);
        }
    }

    @Override
    public void onGuestVerificationImage(int code, JSONObject jsonObject) {
        // The progress dialog closes first; a detail message is toasted when present, and the
        // captcha dialog opens either way, even for a null JSON.
        dismissDialog();
        if (jsonObject != null) {
            if (jsonObject.has("detail")) {
                try {
                    String detail = jsonObject.getString("detail");
                    showToast(ZTException.ServerFail(detail, code));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                showDialog();
                // The retry reads the visitor record from the file only, not from shared
                // preferences, and sends it with the captcha id and the user's input.
                String visitor = GiantAccountUtil.getVisitorFromFile(GupAccountListActivity.this);
                getPresenter().guestLogin(GupAccountListActivity.this, visitor, captchaId, captchaInput);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onGuestNetError(Throwable throwable) {
        onCommonNetError(throwable);
    }


}
