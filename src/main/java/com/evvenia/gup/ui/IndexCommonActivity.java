/*
 * Builds the login entry screen from a configured list of login-type codes and sends a chosen
 * entry to the matching login flow. initLoginView binds the optional buttons and three icon slots.
 * Then initLoginTypeData or initLoginTypeSmallData turns resourceConfigList into two index-aligned
 * lists, one of drawable ids and one of label strings. initBottomViewImage or
 * initBottomViewImageDefault then places those entries on the views, so both lists must be filled
 * first. Each placed view gets its label as its tag, and router matches a label against the same
 * localized strings. Third-party results go through thirdLoginBase and end in onCommonSuccess or
 * onCommonFailure.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.TouristorDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 此为登录首页基类，此页面主要用于登录首页适配集合
 */
public abstract class IndexCommonActivity<V extends MvpView, P extends MvpPresenter<V>> extends EVVENIABaseActivity<V, P> implements View.OnClickListener {
    /**
     * 普通首页
     */
    protected boolean hasIndex = false;
    /**
     * 区别游客登录点击
     */
    protected boolean isClickTVLogin = false;

    /**
     * Every view field below is looked up by resource name in initLoginView and stays null when
     * the current layout lacks that id. Every use checks for null before touching it.
     */
    protected Button evvenia_gup_login_btn;
    protected Button evvenia_gup_login_btn2;
    protected LinearLayout evvenia_gup_login_type_ll_position1;
    protected LinearLayout evvenia_gup_login_type_ll_position2;
    protected LinearLayout evvenia_gup_login_type_ll_position3;
    protected ImageView evvenia_gup_login_type_iv_position1;
    protected ImageView evvenia_gup_login_type_iv_position2;
    protected ImageView evvenia_gup_login_type_iv_position3;
    protected TextView evvenia_gup_login_type_tv_position1;
    protected TextView evvenia_gup_login_type_tv_position2;
    protected TextView evvenia_gup_login_type_tv_position3;
    /**
     * Created anew on each visitor tap in router, and dismissed and cleared in onDestroy.
     */
    protected TouristorDialog touristorDialog;
    /**
     * Holds Integer drawable ids and is read back with an (int) cast. Index j here always belongs
     * with index j of stringIdList, because both builders add to the two lists in pairs.
     */
    protected List drawableIdList; // 存储图片id list 集合
    /**
     * Holds localized label strings. These serve as display text, as view tags, and as the keys
     * router compares against, so all three uses must come from the same string resources.
     */
    protected List stringIdList; // 存储文本id list 集合

    protected TipsDialog tipsDialog;

    /**
     * 大图登录
     */
    protected void initLoginTypeData() {
        // New lists on every call, so calling this again replaces the entries instead of appending
        // duplicates.
        drawableIdList = new ArrayList<>();
        stringIdList = new ArrayList<>();

        // The order of codes in resourceConfigList sets the display order. A code with no branch
        // below, such as "8" or "11", adds nothing, so the lists can be shorter than the config.
        for (int i = 0; i < resourceConfigList.length; i++) {
            // This first test calls equals on the element itself, while every later branch uses
            // the literal-first form.
            if (resourceConfigList[i].equals("0")) { // 游客
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_quickplay_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")));

            } else if ("1".equals(resourceConfigList[i])) { // 天下网
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_giantload_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_txz")));

            } else if ("2".equals(resourceConfigList[i])) { // 手机
                // The phone entry is left out whenever hasIndex is true. Example: config
                // {"0","2","5"} with hasIndex true gives two entries, visitor then Google, and
                // Google moves to index 1.
                if (!hasIndex) {
                    drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_phoneload_selector"));
                    stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_phone")));
                }
            } else if ("3".equals(resourceConfigList[i])) { // 微信登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wechat_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_wx")));

            } else if ("4".equals(resourceConfigList[i])) { // QQ登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qq_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qq")));

            } else if ("5".equals(resourceConfigList[i])) { // Google登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_gp_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")));

            } else if ("6".equals(resourceConfigList[i])) { // Facebook登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fb_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_facebook")));

            } else if ("7".equals(resourceConfigList[i])) { // 微博登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wb_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_weibo")));

            } else if ("9".equals(resourceConfigList[i])) { // 推特登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_twitter_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_twitter")));

            } else if ("10".equals(resourceConfigList[i])) { // Line登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_line_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_line")));
            } else if ("12".equals(resourceConfigList[i])) { // 抖音登陆
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_dy_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_dy")));
            } else if ("17".equals(resourceConfigList[i])) { // 企微登陆

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qwload_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qw")));

            } else if ("19".equals(resourceConfigList[i])) { // 飞书登陆

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fsload_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_fs")));

            } else if ("20".equals(resourceConfigList[i])) { // TAPTAP

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_taptap_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_taptap")));

            }
        }
    }

    /**
     * Must run before either populate method, because those only write to views bound here.
     */
    public void initLoginView() {
        evvenia_gup_login_btn = findCastViewById("evvenia_gup_login_btn");
        evvenia_gup_login_btn2 = findCastViewById("evvenia_gup_login_btn2");
        evvenia_gup_login_type_ll_position1 = findCastViewById("evvenia_gup_login_type_ll_position1");
        evvenia_gup_login_type_ll_position2 = findCastViewById("evvenia_gup_login_type_ll_position2");
        evvenia_gup_login_type_ll_position3 = findCastViewById("evvenia_gup_login_type_ll_position3");
        evvenia_gup_login_type_iv_position1 = findCastViewById("evvenia_gup_login_type_iv_position1");
        evvenia_gup_login_type_iv_position2 = findCastViewById("evvenia_gup_login_type_iv_position2");
        evvenia_gup_login_type_iv_position3 = findCastViewById("evvenia_gup_login_type_iv_position3");
        evvenia_gup_login_type_tv_position1 = findCastViewById("evvenia_gup_login_type_tv_position1");
        evvenia_gup_login_type_tv_position2 = findCastViewById("evvenia_gup_login_type_tv_position2");
        evvenia_gup_login_type_tv_position3 = findCastViewById("evvenia_gup_login_type_tv_position3");

        // Each icon slot starts centered with its caption hidden. Only the ImageView gets the
        // click listener, so taps on the surrounding layout or the caption are not handled through
        // this class.
        if (null != evvenia_gup_login_type_ll_position1) {
            evvenia_gup_login_type_iv_position1.setOnClickListener(this);
            evvenia_gup_login_type_ll_position1.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position1.setVisibility(View.GONE);
        }
        if (null != evvenia_gup_login_type_ll_position2) {
            evvenia_gup_login_type_ll_position2.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position2.setVisibility(View.GONE);
            evvenia_gup_login_type_iv_position2.setOnClickListener(this);
        }
        if (null != evvenia_gup_login_type_ll_position3) {
            evvenia_gup_login_type_ll_position3.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position3.setVisibility(View.GONE);
            evvenia_gup_login_type_iv_position3.setOnClickListener(this);
        }
        // The two full-width buttons share this activity as their listener, so the click handler
        // has to tell entries apart by the tag set later, not by view id.
        if (null != evvenia_gup_login_btn) {
            evvenia_gup_login_btn.setOnClickListener(this);
        }
        if (null != evvenia_gup_login_btn2) {
            evvenia_gup_login_btn2.setOnClickListener(this);
        }
    }

    /**
     * 小图登录
     */
    protected void initLoginTypeSmallData() {
        // Builds the same code-to-entry mapping as initLoginTypeData, including the hasIndex rule
        // for code "2", but uses the *_small_selector drawables. The labels are the same strings,
        // so router handles either variant unchanged.
        drawableIdList = new ArrayList<>();
        stringIdList = new ArrayList<>();

        // Log tag text as written, not this class name.
        Log.i("EVVENIABaseActivity", "initLoginTypeSmallData: ");
        for (int i = 0; i < resourceConfigList.length; i++) {
            if (resourceConfigList[i].equals("0")) { // 游客
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_quickplay_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")));

            } else if ("1".equals(resourceConfigList[i])) { // 天下网
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_giantload_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_txz")));

            } else if ("2".equals(resourceConfigList[i])) { // 手机
                // As in the large variant, a true hasIndex drops the phone entry here.
                if (!hasIndex) {
                    drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_phoneload_small_selector"));
                    stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_phone")));
                }
            } else if ("3".equals(resourceConfigList[i])) { // 微信登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wechat_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_wx")));

            } else if ("4".equals(resourceConfigList[i])) { // QQ登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qq_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qq")));

            } else if ("5".equals(resourceConfigList[i])) { // Google登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_gp_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")));

            } else if ("6".equals(resourceConfigList[i])) { // Facebook登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fb_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_facebook")));

            } else if ("7".equals(resourceConfigList[i])) { // 微博登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wb_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_weibo")));

            } else if ("9".equals(resourceConfigList[i])) { // 推特登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_twitter_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_twitter")));

            } else if ("10".equals(resourceConfigList[i])) { // Line登录
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_line_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_line")));
            } else if ("12".equals(resourceConfigList[i])) { // 抖音登陆

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_dy_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_dy")));
            } else if ("17".equals(resourceConfigList[i])) { // 企微登陆

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qwload_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qw")));

            } else if ("19".equals(resourceConfigList[i])) { // 飞书登陆

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fsload_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_fs")));

            } else if ("20".equals(resourceConfigList[i])) { // TAPTAP

                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_taptap_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_taptap")));

            }
        }
        // Logs the final label list, after the hasIndex filtering and after unknown codes have
        // been skipped.
        Log.i("EVVENIABaseActivity", "initLoginTypeSmallData: " + stringIdList.toString());
    }

    /**
     * 登录首页是否含有图片底部
     */
    protected void initBottomViewImage() {
        // Placement by index: 0 goes to the first button, 1 to the second button, and 2, 3 and 4
        // go to icon slots 1 to 3. Entries at index 5 and above get no view of their own. Example:
        // with 7 entries, indexes 0 and 1 fill the buttons, 2 and 3 fill slots 1 and 2, and slot 3
        // becomes "more".
        int drawableIdListSize = drawableIdList.size();
        for (int j = 0; j < drawableIdListSize; j++) {
            if (j == 0) { // 第一个，显示样式为按钮样式
                if (null != evvenia_gup_login_btn) {
                    // A Google entry is shown by swapping the button background for the Google
                    // button drawable, and no text is set. Any other entry sets its label as the
                    // button text. Both paths tag the button with the label.
                    if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")).equals(stringIdList.get(j))) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_google_login_selector")));
                        evvenia_gup_login_btn.setTag(stringIdList.get(j).toString());
                    } else {
                        evvenia_gup_login_btn.setText(stringIdList.get(j).toString());
                        evvenia_gup_login_btn.setTag(stringIdList.get(j).toString());
                    }
                }
            } else if (j == 1) { // 第二位
                // Same Google-or-text choice as the first button, applied to the second entry.
                if (null != evvenia_gup_login_btn2) {
                    if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")).equals(stringIdList.get(j))) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_google_login_selector")));
                        evvenia_gup_login_btn2.setTag(stringIdList.get(j).toString());
                    } else {
                        evvenia_gup_login_btn2.setText(stringIdList.get(j).toString());
                        evvenia_gup_login_btn2.setTag(stringIdList.get(j).toString());
                    }
                }
            } else if (j == 2) { // 第三个，图片样式
                // From the third entry on, entries are shown as icons. The caption text is set
                // here, but its visibility stays as initLoginView left it.
                if (null != evvenia_gup_login_type_iv_position1) {
                    evvenia_gup_login_type_iv_position1.setImageResource((int) drawableIdList.get(j));
                    evvenia_gup_login_type_tv_position1.setText(stringIdList.get(j).toString());
                    evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
                    evvenia_gup_login_type_iv_position1.setTag(stringIdList.get(j).toString());
                }
            } else if (j == 3) {
                // Fourth entry, second icon slot. It is filled only when the list has at least
                // four entries.
                if (null != evvenia_gup_login_type_iv_position2) {
                    evvenia_gup_login_type_iv_position2.setImageResource((int) drawableIdList.get(j));
                    evvenia_gup_login_type_tv_position2.setText(stringIdList.get(j).toString());
                    evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                    evvenia_gup_login_type_iv_position2.setTag(stringIdList.get(j).toString());
                }
            } else if (j == 4) {
                if (null != evvenia_gup_login_type_iv_position3) {
                    // The third slot is made visible in either branch, so from the fifth entry on
                    // it always shows something.
                    evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
                    //  如果超过 5 个更多
                    if (drawableIdListSize > 5) {
                        // More than 5 entries: the fifth position shows the "more" icon and label
                        // instead of the fifth entry. The tag is the "more" label, so router opens
                        // the account list. With exactly 5 entries, the fifth entry itself is
                        // shown.
                        String name = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_more"));
                        evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_more_small_selector"));
                        evvenia_gup_login_type_tv_position3.setText(name);
                        evvenia_gup_login_type_iv_position3.setTag(name);
                    } else {
                        evvenia_gup_login_type_iv_position3.setImageResource((int) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position3.setText(stringIdList.get(j).toString());
                        evvenia_gup_login_type_iv_position3.setTag(stringIdList.get(j).toString());
                    }
                }
            }
        }

    }

    /**
     * 登录首页是否含有图片底部 ---  此方法用于检查图片集合不足个数时可显示更多操作
     *
     * @param morePoint 几个元素是一下满足几个展示更多 如 填5，表示5个一下展示图片 5个以上展示更多
     */
    protected void initBottomViewImageDefault(int morePoint) {
        // Uses only the three icon slots and never the buttons. With zero entries nothing is set.
        // With two entries slot 3 is left as it was.
        int drawableIdListSize = drawableIdList.size();
        // A single entry goes into the middle slot, not the first one, so it sits in the center of
        // the row.
        if (drawableIdListSize == 1) {
            if (null != evvenia_gup_login_type_iv_position2) {
                evvenia_gup_login_type_iv_position2.setImageResource((int) drawableIdList.get(0));
                evvenia_gup_login_type_tv_position2.setText(stringIdList.get(0).toString());
                evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                evvenia_gup_login_type_iv_position2.setTag(stringIdList.get(0).toString());
            }
        } else {
            // With two or more entries, index 0, 1 and 2 go to slots 1, 2 and 3. Later entries get
            // no slot of their own.
            for (int j = 0; j < drawableIdListSize; j++) {
                if (j == 0) {
                    if (null != evvenia_gup_login_type_iv_position1) {
                        evvenia_gup_login_type_iv_position1.setImageResource((int) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position1.setText(stringIdList.get(j).toString());
                        evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
                        evvenia_gup_login_type_iv_position1.setTag(stringIdList.get(j).toString());
                    }
                } else if (j == 1) {
                    if (null != evvenia_gup_login_type_iv_position2) {
                        evvenia_gup_login_type_iv_position2.setImageResource((int) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position2.setText(stringIdList.get(j).toString());
                        evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                        evvenia_gup_login_type_iv_position2.setTag(stringIdList.get(j).toString());
                    }
                } else if (j == 2) {
                    if (null != evvenia_gup_login_type_iv_position3) {
                        // Slot 3 is made visible whether it ends up holding an entry or "more".
                        evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
                        //  如果超过 morePoint 个显示更多
                        if (drawableIdListSize > morePoint) {
                            // Example: morePoint 3 with 3 entries puts the third entry in slot 3.
                            // With 4 entries the list is larger than morePoint, so slot 3 shows
                            // "more" and entries 3 and 4 are reached only through the account
                            // list.
                            String name = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_more"));
                            evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_more_small_selector"));
                            evvenia_gup_login_type_tv_position3.setText(name);
                            evvenia_gup_login_type_iv_position3.setTag(name);
                        } else {
                            evvenia_gup_login_type_iv_position3.setImageResource((int) drawableIdList.get(j));
                            evvenia_gup_login_type_tv_position3.setText(stringIdList.get(j).toString());
                            evvenia_gup_login_type_iv_position3.setTag(stringIdList.get(j).toString());
                        }
                    }
                }
            }
        }
    }


    /**
     * 路由分发 -- 按登录方式跳转
     */
    protected void router(String s) {
        // A null or empty label, such as an untagged view, is ignored.
        if(TextUtils.isEmpty(s)){
            return;
        }

        // Each branch re-resolves the localized string and compares it for exact equality, and the
        // first match wins. If two entries share the same label text in a locale, the later branch
        // can never be reached for that text.
        if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")).equals(s)) { // 游客
            // The visitor entry first shows a confirmation dialog, and the dialog is kept in a
            // field so its callbacks and onDestroy can dismiss it.
            touristorDialog = new TouristorDialog(this, new TouristorDialog.TouristorDialogCallBack() {
                // Continue clears isClickTVLogin before the inherited permission check, so that
                // check sees this as a regular visitor login.
                @Override
                public void onClickContinue() {
                    if (touristorDialog != null) {
                        touristorDialog.dismiss();
                    }
                    isClickTVLogin = false;
                    checkLoginPermission();
                }

                @Override
                public void onClickCancel() {
                    if (touristorDialog != null) {
                        touristorDialog.dismiss();
                    }
                }

                // The dialog can also finish a third-party login itself. Its login type and data
                // are passed on to the same thirdLoginBase path used elsewhere.
                @Override
                public void onThirdSuccess(int webLoginType, String data) {
                    if (touristorDialog != null) {
                        touristorDialog.dismiss();
                    }
                    thirdLoginBase(webLoginType, data); // 第三方登录
                }
            });
            // Not cancelable, so back or an outside tap cannot close it. Only its own callbacks
            // dismiss it.
            touristorDialog.setCancelable(false);
            touristorDialog.show();
        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_txz")).equals(s)) { // 天下游
            // 天下网登录
            Intent mIntent = new Intent(this, LoginPassportActivity.class);
            // Passport login opens its own screen and no result is read back here.
            startActivity(mIntent);

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_wx")).equals(s)) {
            // 微信登录
            wechatAndQQPermissionLogin("MPlatformWX");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qq")).equals(s)) {
            // QQ登录
            wechatAndQQPermissionLogin("MPlatformQQ");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_phone")).equals(s)) {
            //手机登录,跳转主页面，并打开手机登陆页面
            Intent mIntent = new Intent(this, MainGiantActivity.class);
            // Phone login opens the main screen with a flag asking it to show phone login.
            mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, true);
            startActivity(mIntent);

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")).equals(s)) {
            // Google登录
            wechatAndQQPermissionLogin("MPlatformGP");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_facebook")).equals(s)) {
            // Facebook登录
            wechatAndQQPermissionLogin("MPlatformFB");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_weibo")).equals(s)) {
            // 微博登录
            wechatAndQQPermissionLogin("MPlatformWB");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_twitter")).equals(s)) {
            // 推特登录
            wechatAndQQPermissionLogin("MPlatformTT");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_line")).equals(s)) {
            // line登录
            wechatAndQQPermissionLogin("MPlatformLINE");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_dy")).equals(s)) {
            // 抖音登录
            wechatAndQQPermissionLogin("MPlatformDY");
        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qw")).equals(s)) {
            // 企微登录
            wechatAndQQPermissionLogin("MPlatformWW");

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_fs")).equals(s)) {
            // 飞书登录
            GiantUtil.gotoFeiShu(this);

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_taptap")).equals(s)) {
            // Most third-party entries go through the shared permission-then-login helper, with a
            // platform key string that selects the provider. The Feishu entry is the one exception
            // and goes to GiantUtil.gotoFeiShu instead.
            wechatAndQQPermissionLogin("MPlatformTapTap");
        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_more")).equals(s)) {
            // 更多
            // 跳转加载更多列表
            Intent intent = new Intent(this, GupAccountListActivity.class);
            // Forwards hasIndex so the full list can apply the same index-page rule, which hides
            // phone login.
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, hasIndex);
            startActivity(intent);

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")).equals(s)) {
            // 游客登录
            checkLoginPermission();

        } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_ins")).equals(s)) {
            // INS登录

        }
    }

    /**
     * 处理登录回调
     *
     * @param actionId 登录方式
     * @param data     用户数据
     */
    @Override
    protected void thirdLoginBase(int actionId, String data) {
        // Handles the login result for the provider chosen by actionId. Both failure overloads go
        // to onCommonFailure, so the extra JSON body is dropped. A verification response is not
        // handled in this class.
        ThirdLoginApi.thirdLogin(actionId, data, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject, String auth) {
                onCommonSuccess(jsonObject, auth);
            }

            @Override
            public void onFailure(int code, String message, JSONObject jsonObject) {
                onCommonFailure(code, message);
            }

            @Override
            public void onFailure(int code, String message) {
                onCommonFailure(code, message);
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {

            }
        });
    }

    /**
     * Closes the progress dialog first, so it never stays on screen after an error. Status 412 is
     * passed to onCheckSupport with no toast and no login-complete callback.
     */
    public void onCommonFailure(int statusCode, String content) {
        dismissDialog();
        // For any other status the message is shown as a toast, and the login is reported as
        // finished with status 1 and an empty AccountBean.
        if (412 == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            // The SMS phone-login screen is excluded from the failure report, so its errors only
            // show the toast and the game is not told that login ended.
            if (!(IndexCommonActivity.this instanceof GupMobileSmsActivity)) {
                //第三方登录异常报错回调登录失败（手机登录报错不回调）
                GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, IndexCommonActivity.this, 1, new AccountBean());
            }
        }
    }

    /**
     * Hands the server JSON and auth string to GiantUtil.loginAutoOrSwitchData under the UI
     * invocation. The emptiness check runs on the serialized text of the object.
     */
    public void onCommonSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, IndexCommonActivity.this, jsonObject, auth);
        }
    }

    public void onCommonNetError(Throwable throwable) {
        // Dismisses the progress dialog before showing the network error, the same order used in
        // onCommonFailure.
        dismissDialog();
        showNetError(throwable);
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first. After that, the lists are cleared and set to null, so
        // neither populate method nor a list read may run once the activity is destroyed.
        super.onDestroy();
        if (null != drawableIdList) {
            drawableIdList.clear();
            drawableIdList = null;
        }
        if (null != stringIdList) {
            stringIdList.clear();
            stringIdList = null;
        }
        // A dialog still showing is dismissed before the reference is dropped, because an Android
        // window attached to a destroyed activity is reported as leaked.
        if(null != touristorDialog) {
            if(touristorDialog.isShowing()) {
                touristorDialog.dismiss();
            }
            touristorDialog = null;
        }
    }
}
