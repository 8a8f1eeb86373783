/*
 * Drives the index login screen: it picks a layout from the resource configuration, sets up an
 * optional phone-number entry with a nation-code picker and a clickable privacy line, and routes
 * taps to configured login types or to a phone-number lookup. A phone lookup goes through the
 * presenter's queryLoginAccount, and its callbacks either show a captcha dialog that retries the
 * query, report a failure, or open the SMS screen for a new or an existing account. Guest login
 * starts in permissionGranted and uses the same captcha retry pattern through guestLogin. The
 * agreePrivacy flag, set by the checkbox, blocks the taps handled in onClick until consent is
 * given, except the nation-code picker.
 */
package com.evvenia.gup.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpBean.NationCodeBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.MainGiantView;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.evvenia.gup.widget.PopwinNationCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGiantActivity extends IndexCommonActivity<MainGiantView, MainGiantPresenter> implements MainGiantView, LoginConvertView {
    private static final String TAG = MainGiantActivity.class.getSimpleName();
    /**
     * Filled by Gson in onLoginQuerySuccess; gotoPage reads its first entry when the query
     * returned at least one account.
     */
    private List<AccountBean> accountList;
    /**
     * Stored accounts from DBManager in reversed order; cleared and dropped in onDestroy.
     */
    private List<AccountBean> beanList;
    /**
     * Starts true, so taps go through until the checkbox is unchecked.
     */
    private boolean agreePrivacy = true;

    /**
     * Read from the launching intent and passed to the title setup; stays false when the extra is
     * absent or reading it fails.
     */
    private boolean isPhoneLogin = false;
    private LinearLayout evvenia_gup_id_phonelist_ll;
    private TextView evvenia_gup_id_phonelist_tv;
    private EditText evvenia_gup_id_phonelist_et;
    private LinearLayout evvenia_gup_id_phone_ll;
    private CheckBox privacyCheckBox;
    private TextView privacyTextView;
    /**
     * Options for the nation-code picker; initNationCode leaves it as an empty list on any
     * failure, which keeps the picker from opening.
     */
    private ArrayList<NationCodeBean> nationCodeArray;
    /**
     * Built on the first picker tap, reused after that, and destroyed in onDestroy.
     */
    private PopwinNationCode popwinNationCode;

    @NonNull
    @Override
    public MainGiantPresenter createPresenter() {
        return new MainGiantPresenter();
    }


    @Override
    protected int setLayout() {
        // initConfig runs before the layout lookup that takes resourceConfigList.
        initConfig();
        return new AccountLayoutService().getLayoutId(this, 0, resourceConfigList);
    }

    @Override
    protected void initView() {
        // A failure reading the extra is swallowed, leaving isPhoneLogin false.
        try {
            isPhoneLogin = getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, false);
        } catch (Exception e) {

        }
        GupTitleViewUtils.setViewIndexTitle(this, isPhoneLogin);
        initLoginView();
        // Views are looked up by resource name and may be absent from the chosen layout, so each
        // one is null-checked before use.
        evvenia_gup_id_phonelist_ll = findCastViewById("evvenia_gup_id_phonelist_ll");
        evvenia_gup_id_phonelist_tv = findCastViewById("evvenia_gup_id_phonelist_tv");
        evvenia_gup_id_phonelist_et = findCastViewById("evvenia_gup_id_phonelist_et");
        evvenia_gup_id_phone_ll = findCastViewById("evvenia_gup_id_phone_ll");
        if (evvenia_gup_id_phonelist_et != null) {
            // Numeric keyboard; the editor listener runs nextStep when the keyboard's Next action
            // fires.
            evvenia_gup_id_phonelist_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            evvenia_gup_id_phonelist_et.setOnEditorActionListener(editorActionListener);
        }
        if (evvenia_gup_id_phonelist_ll != null) {
            evvenia_gup_id_phonelist_ll.setOnClickListener(this);
        }
        privacyCheckBox = findCastViewById("evvenia_gup_privacy_check_box");
        privacyTextView = findCastViewById("evvenia_gup_privacy_check_text");

        if (privacyCheckBox != null) {
            // Keeps agreePrivacy in step with the checkbox, so onClick can check consent without
            // reading the view.
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MainGiantActivity.this.agreePrivacy = isChecked;
                }
            });
        }

        if (privacyTextView != null) {
            String agreeRead = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_login_read");
            final String privacyText = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            String totalAgreePrivacy = agreeRead + privacyText;
            // The privacy text is appended after the prompt, so the span covers it: for a
            // 5-character prompt and a 7-character privacy text, the span runs from 5 to 12.
            final int[] highLightStartIndex = {totalAgreePrivacy.indexOf(privacyText)};
            SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    // Opens the privacy screen by class name, with the two-button extra set to
                    // false.
                    intent.setClassName(MainGiantActivity.this, "com.evvenia.gup.ui.GupNewPrivacyActivity");
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON, false);
                    MainGiantActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // no underline
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(MainGiantActivity.this, "evvenia_gup_color_font_content_blue_f3"))); // set text color
                }
            };

            colorText.setSpan(clickableSpan, highLightStartIndex[0], highLightStartIndex[0] + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight hides the pressed-state background.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            privacyTextView.setText(colorText);
        }
    }

    @Override
    protected void initData() {
        // Starts empty, so accountList is non-null before any query result arrives.
        accountList = new ArrayList<>();
        hasIndex = true;
        initNationCode();
        // The query result is reversed in place below, before initLoginTypeSmallData runs.
        beanList = DBManager.getInstance(this).queryAll();

        //逆转list
        Collections.reverse(beanList);

        //判断第三方登录是否开启
        initLoginTypeSmallData();

        //背景资源中是否存在手机号
        if (AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
            // Layouts that include a mobile entry take the default bottom images with argument 3;
            // other layouts use initBottomViewImage.
            initBottomViewImageDefault(3);
        } else {
            initBottomViewImage();
        }
    }

    //初始化洲际码

    private void initNationCode() {
        try {
            // An empty language or the Chinese setting loads the Chinese code list; any other
            // language loads the English file.
            String language = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "evvenia_base_Language");
            String nationCodeJson;
            if (TextUtils.isEmpty(language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                nationCodeJson = getAssetsFileString("evvenia_gup_string_nationcode.txt", this);
            } else {
                nationCodeJson = getAssetsFileString("evvenia_gup_string_nationcode_en.txt", this);
            }
            // Each element must be an object with "code" and "name"; bad JSON, a missing key, or
            // an empty string from a failed asset read throws, and the catch replaces any partly
            // filled list with an empty one.
            JSONArray jsonArray = new JSONArray(nationCodeJson);
            nationCodeArray = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                NationCodeBean mNationCodeBean = new NationCodeBean();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                mNationCodeBean.setCode(jsonObject.getString("code"));
                mNationCodeBean.setName(jsonObject.getString("name"));
                nationCodeArray.add(mNationCodeBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            nationCodeArray = new ArrayList<>();
        }
    }

    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, so the lines "[{" and "}]"
     * become "[{}]". Open or read errors are swallowed and the text read so far is returned, which
     * is "" if the file could not be opened.
     */
    public static String getAssetsFileString(String fileName, Context context) {
        AssetManager am = null;
        InputStreamReader isr = null;
        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();
        try {
            am = context.getAssets();
            isr = new InputStreamReader(am.open(fileName), "utf-8");
            bf = new BufferedReader(isr);
            String value = null;
            while ((value = bf.readLine()) != null) {
                sb.append(value);
            }
        } catch (Exception e) {

        } finally {
            // The buffered reader is closed before the stream reader, and close errors are ignored
            // so that the text is still returned.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {

                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A repeat tap caught by checkDoubleClick is dropped before the consent check and the
        // routing.
        if (checkDoubleClick(id)) {
            return;
        }

        // Without consent, every handled tap except the nation-code row only shows the
        // read-the-privacy-rules toast.
        if (!agreePrivacy && id != ResourceUtil.getId(this, "evvenia_gup_id_phonelist_ll")) {
            ToastUtils.showToast(this, ResourceUtil.getStringId(this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {
            //未配置手机号时按tag跳转，否则走手机号流程
            if (!AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
                // A view with no tag routes with an empty string.
                router(v.getTag() == null ? "" : v.getTag().toString());
            } else {
                nextStep();
            }

        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn2")) {
            //按tag跳转
            router(v.getTag() == null ? "" : v.getTag().toString());

        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position1")) {
            //配置方式登录
            router(v.getTag() == null ? ((LinearLayout) v.getParent()).getTag().toString() : v.getTag().toString());

        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position2")) {
            //配置方式登录
            router(v.getTag() == null ? ((LinearLayout) v.getParent()).getTag().toString() : v.getTag().toString());

        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position3")) {
            //配置方式登录
            router(v.getTag() == null ? ((LinearLayout) v.getParent()).getTag().toString() : v.getTag().toString());
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_id_phonelist_ll")) {
            //弹出国际区号
            nationCodePopShow();
        }

    }

    @Override
    public void onGuestVerificationImage(int code, JSONObject jsonObject) {
        // The loading dialog is closed first. A "detail" field is shown as a toast, and the
        // captcha dialog is then opened whether or not the detail was present.
        dismissDialog();
        //弹框出现提示信息
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(MainGiantActivity.this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaKey, String captchaCode) {
                showDialog();
                // The retry reads visitor data only from the file, unlike permissionGranted, which
                // checks shared preferences first.
                String visitorDataString = GiantAccountUtil.getVisitorFromFile(MainGiantActivity.this);
                getPresenter().guestLogin(MainGiantActivity.this, visitorDataString, captchaKey, captchaCode);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onGuestFailure(int statusCode, final String content) {
        onCommonFailure(statusCode, content);
    }

    @Override
    public void onGuestNetError(Throwable t) {
        onCommonNetError(t);
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String authCode) {
        // Hands the response and auth code to visitorLoginOK only when the JSON text is not empty.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.visitorLoginOK(GiantInvocation.UI, this, jsonObject, authCode);
        }

    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // No detail text is available here, so only the code goes to ZTException.ServerFail.
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    protected void permissionGranted() {
        showDialog();
        // Saved visitor data in preferences is preferred, with the file as fallback; the first
        // attempt passes no captcha key or code.
        String visitorDataString = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        if (TextUtils.isEmpty(visitorDataString)) {
            visitorDataString = GiantAccountUtil.getVisitorFromFile(this);
        }
        getPresenter().guestLogin(this, visitorDataString, null, null);
    }

    @NonNull
    @Override
    public MainGiantPresenter getPresenter() {
        return super.getPresenter();
    }

    /**
     * Only the Next action runs nextStep. Returning false leaves the event to the default editor
     * handling as well.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    nextStep();
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup and the stored account list so that neither outlives the activity.
        if (popwinNationCode != null) {
            popwinNationCode.destroy();
            popwinNationCode = null;
        }
        if (beanList != null) {
            beanList.clear();
            beanList = null;
        }
    }

    //根据手机，也能判断，有没有账号列表
    private void nextStep() {
        //判断手机号是否为空
        if (evvenia_gup_id_phonelist_et != null) {
            // The input is trimmed, so a number made only of spaces counts as empty and shows the
            // empty-phone toast.
            String mobile = evvenia_gup_id_phonelist_et.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_empty")));
            } else {
                //判断是不是指令输出日志
                GLog.setLogLevel(this, mobile);
                if (TextUtils.isEmpty(mobile)) {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_error")));
                } else {
                    // The loading dialog opens before the query and is closed by each query
                    // callback; the nation code is sent as the text currently shown in the code
                    // view.
                    showDialog();
                    getPresenter().queryLoginAccount(mobile, null, null, evvenia_gup_id_phonelist_tv.getText().toString());
                }
            }
        }
    }

    @Override
    public void onLoginQuerySuccess(JSONObject jsonObject, JSONArray jsonArray) {
        //因为有些是没有账号列表，返回一个空白列表
        // The list is the array; an object holds no list, so it counts as an empty one.
        Object jsonResult = jsonArray != null ? jsonArray : (jsonObject != null ? new JSONArray() : null);
        // The dialog is closed even when both inputs are null, and in that case no page is opened.
        dismissDialog();
        if (jsonResult != null) {
            Gson gson = new Gson();
            // An empty array gives an empty list and opens gotoPage(0); one or more accounts open
            // gotoPage(1). For example, "[]" leads to gotoPage(0).
            accountList = gson.fromJson(jsonResult.toString(), new TypeToken<List<AccountBean>>() {
            }.getType());
            if (accountList != null && accountList.size() > 0) {
                gotoPage(1);
            } else {
                gotoPage(0);
            }
        }
    }

    @Override
    public void onLoginQueryFailure(int code, final String content) {
        dismissDialog();
        // Code 412 goes to onCheckSupport; any other failure shows the server message as a toast.
        if (412 == code) {
            onCheckSupport(code, content);
        } else {
            showToast(content);
        }
    }

    @Override
    public void onLoginQueryVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The captcha dialog is set up and shown only when both phone views exist; its retry reads
        // the current phone text and nation code again.
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(MainGiantActivity.this);
        if (evvenia_gup_id_phonelist_et != null && evvenia_gup_id_phonelist_tv != null) {
            mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
                @Override
                public void onBack(String captchaKey, String captchaCode) {
                    showDialog();
                    getPresenter().queryLoginAccount(evvenia_gup_id_phonelist_et.getText().toString().trim(), captchaKey, captchaCode,
                            evvenia_gup_id_phonelist_tv.getText().toString());
                }
            });
            mGiantcaptchaDialog.show();
        }
    }

    @Override
    public void onLoginQueryNetError(Throwable t) {
        onCommonNetError(t);
    }

    //跳转页面
    private void gotoPage(int skip) {
        if (evvenia_gup_id_phonelist_tv != null) {
            String nationCode = evvenia_gup_id_phonelist_tv.getText().toString();
            //获得手机
            if (evvenia_gup_id_phonelist_et != null) {
                // skip 0 passes the typed number with flag false; any other value passes the first
                // queried account's account value with flag true.
                if (skip == 0) {
                    GiantUtil.startIntentBase(this, GupMobileSmsActivity.class, evvenia_gup_id_phonelist_et.getText().toString().trim(), nationCode, false);
                } else {
                    GiantUtil.startIntentBase(this, GupMobileSmsActivity.class, accountList.get(0).getAccount(), nationCode, true);
                }
            }
        }
    }

    //弹出区号窗口
    private void nationCodePopShow() {
        // The popup is created once, sized to the phone row's current width and height, and only
        // when codes were loaded.
        if (popwinNationCode == null && nationCodeArray != null && nationCodeArray.size() > 0) {
            popwinNationCode = new PopwinNationCode(this, nationCodeArray, evvenia_gup_id_phone_ll.getWidth(), evvenia_gup_id_phone_ll.getHeight());
            popwinNationCode.setOnPopItemClickListener(new PopwinNationCode.OnPopItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        NationCodeBean nationCodeBean = nationCodeArray.get(position);
                        // The chosen code replaces the text in the code view; an error here is
                        // ignored and the popup is still dismissed.
                        evvenia_gup_id_phonelist_tv.setText(nationCodeBean.getCode());

                    } catch (Exception e) {
                    }
                    popwinNationCode.dismiss();

                }
            });
        }
        if (popwinNationCode != null && nationCodeArray != null && nationCodeArray.size() > 0) {
            // The popup is anchored to the phone row and shifted up by the row's height.
            popwinNationCode.showPop(evvenia_gup_id_phone_ll, 0, -evvenia_gup_id_phone_ll.getHeight());
        }
    }

}
