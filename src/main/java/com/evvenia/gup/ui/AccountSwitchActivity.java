/*
 * Shows the accounts saved in the local database, lets the user pick one and log in with it,
 * delete saved accounts, or switch to another login type. setLayout loads the accounts
 * newest-first into beanList, and initData picks the shown account (oldAccount) and flags the one
 * with the most logins as common use. The arrow opens a popup over that same list, whose item and
 * delete clicks update oldAccount or remove an account from memory, the database and the popup
 * together. The login button, once permission is granted, asks the presenter to log in with
 * oldAccount's auth code or as a guest. The presenter callbacks below hand successes to GiantUtil
 * and turn 401 failures into the matching re-login screen.
 */
package com.evvenia.gup.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.evvenia.gup.widget.PopwinSwitchAccount;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户切换页
 */
public class AccountSwitchActivity extends IndexCommonActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {

    /**
     * Row holding the shown account; its width and height size the popup, and its height offsets
     * where the popup is shown.
     */
    private LinearLayout evvenia_gup_id_account_ll;
    /**
     * evvenia_gup_id_tv_account_tip is shown only while oldAccount carries the common-use flag,
     * and hidden (INVISIBLE, keeping its space) otherwise.
     */
    private ImageView evvenia_gup_id_iv_account_arrow, evvenia_gup_id_acc_login_type, evvenia_gup_id_tv_account_tip;
    private TextView evvenia_gup_id_tv_account;
    /**
     * Created on the first arrow click and reused after that; destroyed and nulled in onDestroy.
     */
    private PopwinSwitchAccount popwinSwitchAccount;
    /**
     * Local accounts in reversed database order; popup positions index straight into this list, so
     * it and the popup adapter must change together.
     */
    private List<AccountBean> beanList;
    private CheckBox privacyCheckBox;
    private TextView privacyTextView;
    /**
     * Starts as agreed; only the privacy checkbox changes it, and while false onClick lets only
     * the account arrow through.
     */
    private boolean agreePrivacy = true;

    @Override
    protected int setLayout() {
        // initConfig runs first so resourceConfigList is filled before getLayoutId reads it.
        this.initConfig();
        beanList = DBManager.getInstance(this).queryAll();
        // Reversing puts the last row the database returned at index 0, which initData and
        // deleteAccount use as the fallback account.
        Collections.reverse(beanList);
        // Layout variant 2 is used when at least one account is saved, variant 1 when none is.
        if (beanList != null && beanList.size() > 0) {
            return new AccountLayoutService().getLayoutId(this, 2, resourceConfigList);
        } else {
            return new AccountLayoutService().getLayoutId(this, 1, resourceConfigList);
        }
    }

    @Override
    protected void initView() {
        GupTitleViewUtils.setViewIndexTitle(this, false);
        evvenia_gup_id_account_ll = findCastViewById("evvenia_gup_id_account_ll");
        evvenia_gup_id_tv_account = findCastViewById("evvenia_gup_id_tv_account");
        evvenia_gup_id_acc_login_type = findCastViewById("evvenia_gup_id_acc_login_type");
        evvenia_gup_id_tv_account_tip = findCastViewById("evvenia_gup_id_tv_account_tip");
        evvenia_gup_id_iv_account_arrow = findCastViewById("evvenia_gup_id_iv_account_arrow");
        if (null != evvenia_gup_id_iv_account_arrow) {
            // The arrow is optional in the layout; without it the account popup can't be opened.
            evvenia_gup_id_iv_account_arrow.setOnClickListener(this);
        }
        initLoginView();
        privacyCheckBox = findCastViewById("evvenia_gup_privacy_check_box");
        privacyTextView = findCastViewById("evvenia_gup_privacy_check_text");
        if (null != privacyCheckBox) {
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only this listener updates agreePrivacy, so the checkbox's starting state
                    // and the field's initial true must agree.
                    agreePrivacy = isChecked;
                }
            });
        }
        if (null != privacyTextView) {
            String alreadyRead = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_login_read");
            String privacyString = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            // The sentence is the read prompt followed by the privacy rule name, and only the
            // second part becomes a link.
            final String totalAgreePrivacy = alreadyRead + privacyString;
            int[] highLightStartIndex = new int[1];
            // indexOf finds where the privacy text starts in the joined string; with a 10-char
            // prompt and a 6-char rule name the span covers [10, 16).
            highLightStartIndex[0] = totalAgreePrivacy.indexOf(privacyString);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(totalAgreePrivacy);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    /*
                     * 查看隐私政策事件:
                     **/
                    Intent intent = new Intent();
                    // The privacy page is started by class name, with the two-button extra set to
                    // false.
                    intent.setClassName(AccountSwitchActivity.this, "com.evvenia.gup.ui.GupNewPrivacyActivity");
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON, false);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default link underline and paints the link in the configured
                    // colour.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(AccountSwitchActivity.this, "evvenia_gup_color_font_content_blue_f3")));
                }
            };
            spannableString.setSpan(clickableSpan, highLightStartIndex[0], highLightStartIndex[0] + privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so
            // the link would not open.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps the link from getting a coloured background while
            // pressed.
            privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            //设置内容
            privacyTextView.setText(spannableString);
        }

    }

    @Override
    protected void initData() {
        // The map is rebuilt here from beanList, keyed by uid, so oldAccount can be looked up by
        // the saved uid.
        accountBeanMap = new HashMap<>(16);
        hasIndex = false;
        // The last logged-in account is read from shared prefs; these three values are replaced
        // only when the fallback below applies.
        String loginUID = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        int loginType = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        if ((TextUtils.isEmpty(loginUID) || null == DBManager.getInstance(this).query(loginUID)) &&
                null != beanList &&
                beanList.size() > 0) {
            // With no saved uid, or one of no local account, the first entry of the reversed
            // list, which was the last row returned by the database, becomes the shown account.
            AccountBean bean = beanList.get(0);
            loginUID = bean.getUid();
            loginViewName = bean.getView_name();
            loginType = bean.getType();
        }
        // First pass finds the highest login count among the local accounts; with counts 3, 5, 5
        // it ends at 5.
        if (beanList != null && beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                AccountBean bean = beanList.get(i);
                if (bean.getLoginCount() > maxLoginCount) {
                    maxLoginCount = bean.getLoginCount();
                }
            }
        }
        // Only the first account in list order that reaches the maximum gets the common-use flag;
        // with counts 3, 5, 5 only index 1 is flagged and index 2 is cleared.
        boolean commonUseMarked = false;
        for (int i = 0; i < beanList.size(); i++) {
            AccountBean bean = beanList.get(i);
            if (bean.getType() == 0) {
            }
            if (bean.getLoginCount() == maxLoginCount) {
                if (commonUseMarked) {
                    bean.setCommonUse(false);
                } else {
                    commonUseMarked = true;
                    bean.setCommonUse(true);
                }
            } else {
                bean.setCommonUse(false);
            }
            accountBeanMap.put(bean.getUid(), bean);
        }
        // loginUID is either a saved uid present in the database or the uid of the first entry, so
        // the lookup matches a local account whenever one exists.
        oldAccount = accountBeanMap.get(loginUID);
        if (null != evvenia_gup_id_tv_account_tip) {
            if (oldAccount.isCommonUse()) {
                evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
            } else {
                evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
            }
        }
        // The icon comes from the saved login level, or from the fallback entry's type.
        setLoginTypeImg(loginType);
        if (evvenia_gup_id_tv_account != null) {
            // Type 2 accounts show their view name run through the phone number formatter; all
            // other types show it unchanged.
            if (2 == oldAccount.getType()) {
                evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(loginViewName));
            } else {
                evvenia_gup_id_tv_account.setText(loginViewName);
            }
        }
        accountSwitchImg();
    }

    /**
     * Rebuilds the login button and the bottom row of login types; called from initData and again
     * by the handler after a deletion.
     */
    private void accountSwitchImg() {
        this.initLoginTypeSmallData();
        // Same condition onClick uses for the login button: with mobile login configured or a
        // local account, the button logs in directly instead of routing by its tag.
        if (AccountLayoutService.checkIsConfigMobile(resourceConfigList) || isHaveAccountLocal()) {
            this.evvenia_gup_login_btn.setText(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_btn_login")));
            // The tag carries the same text as the label, for code that reads the tag.
            this.evvenia_gup_login_btn.setTag(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_btn_login")));
            this.initBottomViewImageDefault(3);
        } else {
            this.initBottomViewImage();
        }
    }

    /**
     * Keeps beanList, accountBeanMap, maxLoginCount and the common-use flags in step after an
     * account is removed; an empty uid changes nothing.
     */
    private void removeCurrentAccount(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // When the removed account is below the maximum, the maximum and the flags stay valid,
            // so only the list entry and the map entry are dropped.
            if (accountBeanMap.get(uid).getLoginCount() != maxLoginCount) {

                for (int i = 0; i < beanList.size(); i++) {
                    if (uid.equals(beanList.get(i).getUid())) {
                        beanList.remove(i);
                    }
                }
                accountBeanMap.remove(uid);
            } else {
                // The removed account held the maximum (alone or tied), so the maximum is
                // recomputed from the remaining ones and the flags are set again. With A=5 removed
                // and B=3, C=3 left, the maximum becomes 3 and only B is flagged.
                int delIndex = -1;
                // the removed account held the maximum, so recompute it from the remaining ones
                maxLoginCount = 0;
                if (beanList != null && beanList.size() > 0) {
                    for (int i = 0; i < beanList.size(); i++) {
                        AccountBean bean = beanList.get(i);
                        if (uid.equals(beanList.get(i).getUid())) {
                            delIndex = i;
                        } else {
                            if (bean.getLoginCount() > maxLoginCount) {
                                maxLoginCount = bean.getLoginCount();
                            }
                        }
                    }
                }

                // Removal by index; delIndex is the position of the uid found in the loop above.
                beanList.remove(delIndex);
                // A fresh map is filled in the same loop that resets the flags, so the map holds
                // exactly the remaining accounts.
                accountBeanMap = new HashMap<>(16);
                boolean commonUseMarked = false;
                for (int i = 0; i < beanList.size(); i++) {
                    AccountBean bean = beanList.get(i);
                    if (bean.getLoginCount() == maxLoginCount) {
                        if (commonUseMarked) {
                            bean.setCommonUse(false);
                        } else {
                            commonUseMarked = true;
                            bean.setCommonUse(true);
                        }
                    } else {
                        bean.setCommonUse(false);
                    }
                    accountBeanMap.put(bean.getUid(), bean);
                }
            }
        }
    }

    /**
     * Picks the account-type icon by numeric type code; a code with no branch here (for example 8
     * or 13) leaves the current image as it is.
     */
    private void setLoginTypeImg(int imgType) {
        if (null != evvenia_gup_id_acc_login_type) {
            if (imgType == 1) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_giantsmell_nor"));
            } else if (imgType == 2) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_phone_nor"));
            } else if (imgType == 0) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_uesr_nor"));
            } else if (imgType == 3) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wechat_icon_nor"));
            } else if (imgType == 4) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qq_icon_nor"));
            } else if (imgType == 5) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_google_icon_nor"));
            } else if (imgType == 6) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_facebook_icon_nor"));
            } else if (imgType == 7) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_weibo_icon_nor"));
            } else if (imgType == 9) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_twitter_icon_nor"));
            } else if (imgType == 10) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_line_icon_nor"));
            } else if (imgType == 11) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_ins_icon_nor"));
            } else if (imgType == 12) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_tik_icon_nor"));
            } else if (imgType == 17) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qw_icon_nor"));
            } else if (imgType == 19) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_feishu_icon_nor"));
            } else if (imgType == 20) {
                evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_taptap_icon_nor"));
            }
        }
    }

    /**
     * True only when at least one account is loaded in beanList.
     */
    public boolean isHaveAccountLocal() {
        return null != beanList && beanList.size() > 0;
    }


    /**
     * 记录旧账号信息
     */
    private AccountBean oldAccount = new AccountBean();
    /**
     * 记录常用账号
     */
    private int maxLoginCount = 0;
    /**
     * uid-to-account lookup built in initData and rebuilt by removeCurrentAccount.
     */
    private Map<String, AccountBean> accountBeanMap;

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // checkDoubleClick filters repeated taps on the same view id before any handling.
        if (!checkDoubleClick(resId)) {
            if (!agreePrivacy) {
                // Without privacy consent every click except the account arrow shows a toast and
                // stops here.
                if (resId != ResourceUtil.getId(this, "evvenia_gup_id_iv_account_arrow")) {
                    ToastUtils.showToast(this, ResourceUtil.getStringId(this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
                    return;
                }
            }
            if (resId == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {
                if (AccountLayoutService.checkIsConfigMobile(resourceConfigList) || isHaveAccountLocal()) {
                    // isClickTVLogin tells permissionGranted to log in with the shown account's
                    // auth code instead of as a guest.
                    isClickTVLogin = true;
                    this.checkLoginPermission();
                } else {
                    // Without mobile config or local accounts, the button's tag names the route to
                    // take; a missing tag routes with an empty string.
                    router(v.getTag() == null ? "" : v.getTag().toString());
                }
            } else if (resId == ResourceUtil.getId(this, "evvenia_gup_login_btn2")) {
                router(v.getTag() == null ? "" : v.getTag().toString());
            } else if (resId == ResourceUtil.getId(this, "evvenia_gup_id_iv_account_arrow")) {
                accountPopShow();
            } else if (resId == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position1")) {
                // When the icon has no tag, the tag of its parent LinearLayout is used as the
                // route.
                router(v.getTag() == null ? ((LinearLayout) (v.getParent())).getTag().toString() : v.getTag().toString());
            } else if (resId == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position2")) {
                router(v.getTag() == null ? ((LinearLayout) (v.getParent())).getTag().toString() : v.getTag().toString());
            } else if (resId == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position3")) {
                router(v.getTag() == null ? ((LinearLayout) (v.getParent())).getTag().toString() : v.getTag().toString());
            }
        }

    }

    /**
     * 展示弹框
     */
    private void accountPopShow() {
        // The popup is built once, on the first click with accounts present, and holds beanList,
        // so later deletions reach it through updateAdapter.
        if (null == popwinSwitchAccount && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount = new PopwinSwitchAccount(AccountSwitchActivity.this,
                    beanList, evvenia_gup_id_account_ll.getWidth(), evvenia_gup_id_account_ll.getHeight());
            popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes beanList, which the popup shows, so the
                    // selected account becomes the one used for login.
                    oldAccount = beanList.get(position);
                    if (oldAccount.isCommonUse()) {
                        evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
                    } else {
                        evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
                    }
                    int type = oldAccount.getType();
                    if (2 == type) {
                        evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()));
                    } else {
                        evvenia_gup_id_tv_account.setText(oldAccount.getView_name());
                    }
                    setLoginTypeImg(type);
                    popwinSwitchAccount.dismiss();
                }
            });

            popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete control stores its list position as its view tag.
                    int position = (int) v.getTag();
                    deleteAccountAlert(position);
                }
            });
        }

        if (null != popwinSwitchAccount && beanList != null && beanList.size() > 0) {
            // The popup is shown at the account row, shifted up by the row's height.
            popwinSwitchAccount.showPop(evvenia_gup_id_account_ll, 0, -evvenia_gup_id_account_ll.getHeight());
        }
    }

    /**
     * Asks for confirmation before deleting; the left button only closes the dialog, the right one
     * closes it and deletes.
     */
    private void deleteAccountAlert(int position) {
        tipsDialog = new TipsDialog(this,
                getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_deleteacc_tips")),
                getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_cancel")),
                getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_delete")),
                new TipsDialog.TipsDialogCallBack() {
                    @Override
                    public void onClickLeft() {
                        if (null != tipsDialog) {
                            tipsDialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight() {
                        if (null != tipsDialog) {
                            tipsDialog.dismiss();
                        }
                        // The dialog is closed before deleting, because deleting the last account
                        // starts another activity and finishes this one.
                        deleteAccount(position);
                    }
                });
        tipsDialog.show();
    }


    private void deleteAccount(int position) {
        AccountBean delBean = beanList.get(position);
        // Deleting a visitor account while others remain only writes a log line; it takes the same
        // path as any other account.
        if (beanList != null && beanList.size() > 1 && delBean.getType() == 0) {
            /** 弹框删除访客账号 */
            Log.i("EVVENIABaseActivity", " delete visitor.");
        }
        // The in-memory list and flags are updated before the database row is deleted and before
        // the popup reloads from beanList.
        this.removeCurrentAccount(delBean.getUid());
        DBManager.getInstance(AccountSwitchActivity.this).deleteByUID(delBean.getUid());
        popwinSwitchAccount.updateAdapter(beanList);
        // When the shown account was deleted and others remain, the first entry becomes the shown
        // account.
        if (oldAccount.getUid().equals(delBean.getUid()) && null != beanList && beanList.size() > 0) {
            oldAccount = beanList.get(0);
            evvenia_gup_id_tv_account.setText(2 == oldAccount.getType() ? PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()) : oldAccount.getView_name());
            setLoginTypeImg(oldAccount.getType());
        }
        // The common-use flag may have moved, to or from the shown account.
        evvenia_gup_id_tv_account_tip.setVisibility(oldAccount.isCommonUse() ? View.VISIBLE : View.INVISIBLE);

        // The saved login info is cleared only when the deleted account is the one stored as the
        // current uid in prefs.
        if (delBean.getUid().equals(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID))) {
            GiantUtil.saveAccountIntoSPNull(this);
        }

        GiantAccountUtil.readDBDataToFile(this);
        // With no accounts left, the user is logged out: accid is cleared, the logout flag is set,
        // the saved account is cleared and MainGiantActivity replaces this screen.
        if (null != beanList && beanList.size() == 0) {
            popwinSwitchAccount.dismiss();
            IZTLibBase.getUserInfo().set("accid", null);
            ZTSharedPrefs.putPair(this, "giant_user_is_logout", Boolean.valueOf(true));
            GiantUtil.saveAccountIntoSPNull(this);

            Intent intent = new Intent(this, MainGiantActivity.class);
            startActivity(intent);
            finish();
        }
        // Removing accounts can change isHaveAccountLocal, so the bottom login types are rebuilt
        // through the handler.
        handler.sendEmptyMessage(GIANT_SWITCH_UPDATE_UI);

    }

    /**
     * Releases the popup and clears the shared account collections so the popup and listeners
     * don't keep them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != popwinSwitchAccount) {
            popwinSwitchAccount.destroy();
            popwinSwitchAccount = null;
        }
        oldAccount = null;
        if (null != accountBeanMap) {
            accountBeanMap.clear();
            accountBeanMap = null;
        }
        if (null != beanList) {
            beanList.clear();
            beanList = null;
        }
    }

    @Override
    @NonNull
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onAuthLoginSuccess(JSONObject jsonObject, String auth) {
        // Auth login succeeded; a non-empty response is handed to GiantUtil with the UI
        // invocation.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }

    @Override
    public void onAuthLoginFailure(int statusCode, String content) {
        // Without extra data no phone number is passed, so onFailureMes falls back to the shown
        // account's own values.
        this.onFailureMes(statusCode, content, null);
    }

    @Override
    public void onAuthLoginFailure(int statusCode, String content, JSONObject extra) {
        try {
            // The server-provided phonenum replaces the stored mobile when present; a
            // JSONException is printed and no failure message is shown.
            String phone = oldAccount.getMobile();
            if (extra != null && extra.has("phonenum")) {
                phone = extra.getString("phonenum");
            }
            this.onFailureMes(statusCode, content, phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    ---------------------------游客接口回调
    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            try {
                Gson gson = new Gson();
                // The account object in the response is parsed with Gson to get the visitor
                // account string.
                AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
                GiantAccountUtil.saveVisitorToFile(this, accountBean.getAccount());
                // Stored both in a file and in prefs; permissionGranted reads prefs first and the
                // file as a fallback.
                ZTSharedPrefs.putPair(this, "giant_visitor_login_info", accountBean.getAccount());
                //登陆成功后的事件，返回Token给游戏
                GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGuestVerificationImage(int code, JSONObject jsonObject) {
        // Guest login needs a captcha: any server detail is shown first, then the captcha dialog.
        dismissDialog();
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                showDialog();
                // The retry reads the visitor account only from the file, and sends it with the
                // captcha id and input.
                String visitor = GiantAccountUtil.getVisitorFromFile(AccountSwitchActivity.this);
                getPresenter().guestLogin(AccountSwitchActivity.this, visitor, captchaId, captchaInput);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onGuestNetError(Throwable t) {
        this.onCommonNetError(t);
    }

    @Override
    public void onGuestFailure(int statusCode, String content) {
        this.onCommonFailure(statusCode, content);
    }

    private void onFailureMes(int statusCode, String content, String extra) {
        dismissDialog();
        // 412 goes to onCheckSupport; every other code shows the server message.
        if (412 == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            // On 401 the user must log in again: type 1 opens the passport login, type 2 the SMS
            // login with the nation code, and any other non-zero type starts third-party
            // authorization. Type 0 only shows the toast.
            if (statusCode == 401) {
                if (oldAccount.getType() != 0) {
                    if (oldAccount.getType() == 1) {
                        Intent intent = new Intent(this, LoginPassportActivity.class);
                        // The phone from the failure extra takes precedence over the stored view
                        // name or mobile.
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, TextUtils.isEmpty(extra) ? oldAccount.getView_name() : extra);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                        startActivity(intent);
                    } else if (oldAccount.getType() == 2) {
                        Intent intent = new Intent(this, GupMobileSmsActivity.class);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, TextUtils.isEmpty(extra) ? oldAccount.getMobile() : extra);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, oldAccount.getNationcode());
                        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                        startActivity(intent);
                    } else {
                        ThirdLoginApi.authorizedLogin(this, oldAccount.getType(), mMShareSDKCallback);
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GIANT_SWITCH_UPDATE_UI) {
                // resourceConfigList is cleared and loaded again through initConfig before
                // accountSwitchImg reads it.
                resourceConfigList = null;
                initConfig();
                Log.d("updateUi", "configLength init = " + resourceConfigList.length);
                accountSwitchImg();  //重建底部登陆类型
            }
        }
    };

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        // A failed login convert closes the progress dialog and shows the server failure text for
        // the code.
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    protected void permissionGranted() {
        // Progress is shown before either login request; the callbacks above close it.
        this.showDialog();
        if (isClickTVLogin) {
            try {
                // Logs in again with the shown account's stored auth code; any exception is
                // printed and the progress dialog stays open.
                this.getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Guest login uses the visitor account saved in prefs, falling back to the file when
            // prefs hold none.
            String visitor = ZTSharedPrefs.getString(AccountSwitchActivity.this, "giant_visitor_login_info");
            if (TextUtils.isEmpty(visitor)) {
                visitor = GiantAccountUtil.getVisitorFromFile(AccountSwitchActivity.this);
            }
            this.getPresenter().guestLogin(this, visitor, null, null);
        }

    }
}
