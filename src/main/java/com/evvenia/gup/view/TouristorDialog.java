/*
 * A guest-login confirmation dialog: it shows a tips text with one phrase coloured, a continue
 * button, a close button and up to two third-party login buttons picked from user-info config.
 * onCreate sets the layout and then initView, which binds the views, builds the text and
 * intersects two '|'-separated config lists to decide which login buttons show. Each shown login
 * button gets a tag holding a platform identifier from checkLoginStyle, and login() later reads
 * that tag to open an activity or start an MShareSDK login. SDK results come back through
 * mMShareSDKCallback, which releases the platform first and then tells the caller or ZTLibGiant.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.ui.LoginPassportActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 游客登录弹窗
 */
public class TouristorDialog extends Dialog implements View.OnClickListener {
    /**
     * These view fields stay null until initView runs from onCreate, so onClick and login depend
     * on the dialog having been created first.
     */
    private TextView bt_visitor_login,tv_visitor_content;
    private ImageView iv_visitor_close,leftButton,rightButton;
    private Context context;
    private RelativeLayout loginExtra;
    private Button mediumButton;
    /**
     * Both arrays are assigned only when the GAVisitorButton and login_button_list config values
     * are both non-empty; otherwise they stay null.
     */
    private String[] logins,types;
    /**
     * Receives continue, cancel and third-party success events; onClick checks it for null and
     * falls back to dismiss().
     */
    private TouristorDialogCallBack callBack;

    public TouristorDialog(Context context,TouristorDialogCallBack callBack) {
        // The dialog theme is looked up by resource name at runtime through ResourceUtil, like
        // every id, string, colour and drawable in this class.
        super(context, ResourceUtil.getStyleId(context,"evvenia_gup_main_dialog"));
        // Kept for all resource lookups and activity launches; the Feishu and MShareSDK paths cast
        // it to Activity.
        this.context=context;
        /**
         * 1、账号密码
         * 2、手机验证
         * 3、微信登录
         * 4、QQ登录
         * 5、google登录
         * 6、facebook登录
         * 7、微博登录
         * 9、Twitter登录
         * 10、Line登录
         * 12、抖音登录
         * 17、企业微信登录
         * 19、飞书登录
         * 20、TapTap登录
         */
        this.callBack=callBack;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById resolves ids inside it.
        setContentView(ResourceUtil.getLayoutId(context,"evvenia_gup_touristor_login_dialog"));
        initView();
    }

    private void initView() {
        try {
            bt_visitor_login=findViewById(ResourceUtil.getId(context,"evvenia_gup_id_visitor_dialog_login"));
            tv_visitor_content=findViewById(ResourceUtil.getId(context,"evvenia_gup_id_visitor_dialog_tv"));
            iv_visitor_close=findViewById(ResourceUtil.getId(context,"evvenia_gup_id_close_windows"));
            mediumButton=findViewById(ResourceUtil.getId(context,"evvenia_visitor_medium_login"));
            leftButton=findViewById(ResourceUtil.getId(context,"evvenia_visitor_left_login"));
            rightButton=findViewById(ResourceUtil.getId(context,"evvenia_visitor_right_login"));
            loginExtra=findViewById(ResourceUtil.getId(context,"evvenia_visiter_logintype")); //第三方登录按钮
            bt_visitor_login.setOnClickListener(this);
            iv_visitor_close.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            mediumButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            String tips=context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_geust_dialog_tips"));
            String alert=context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_geust_dialog_content_red"));
            int color=context.getResources().getColor(ResourceUtil.getColorId(context,"evvenia_gup_color_visitor_content_red"));
            // String.split treats alert as a regex. For tips "A X B" and alert "X" it gives ["A ",
            // " B"], and the next line rebuilds "A <font>X</font> B". If alert ends the text, the
            // trailing empty piece is dropped, split[1] throws, and the catch shows the plain
            // tips.
            String[] split=tips.split(alert);
            try {
                // The font colour is the int colour value resolved just above, written straight
                // into the HTML attribute.
                tv_visitor_content.setText(Html.fromHtml(split[0]+"<font color='"+color+"'>"+alert+"</font>"+split[1]));
            }catch (Throwable e){
                Log.d("giant", "initView: touristor dialog content split exception");
                tv_visitor_content.setText(tips);
            }
            // If either config value is empty, the login-button views keep whatever visibility the
            // layout gives them.
            String loginButtonNumber=IZTLibBase.getUserInfo().get("config.GAVisitorButton");
            if (TextUtils.isEmpty(loginButtonNumber)){
                Log.d("giant","GAVisitorButton config is null");
            }else {
               String loginTypes=IZTLibBase.getUserInfo().get("config.login_button_list");
               if (TextUtils.isEmpty(loginTypes)){
                   Log.d("giant","loginTypes config is null");
               }else {
                   logins = RegexUtils.getSplits(loginButtonNumber, "\\|");
                   types=RegexUtils.getSplits(loginTypes, "\\|");
                   // Worked example: logins "0|3|5" and types "3|5|6" have equal length, so the
                   // set holds types and logins is walked: "0" is dropped, "3" and "5" are kept,
                   // giving ["3","5"].
                   String[] result = getIntersection(logins, types);
                   // The list is copied into a LinkedList because the list from Arrays.asList has
                   // a fixed size and remove() would throw.
                   List<String> buttonList=new LinkedList<>(Arrays.asList(result));
                   // "0" marks "no third party". remove(Object) takes out only its first
                   // occurrence.
                   if (buttonList.contains("0")) {
                        //无第三方，去除数组里的0，保证集合理有其他类型按钮
                        buttonList.remove("0");
                   }
                   // The button count picks the layout: zero hides the whole login area, one shows
                   // only the middle button, and two or more show the left and right image
                   // buttons.
                   if (buttonList.size()==0){
                       //无第三方登录按钮,隐藏
                       loginExtra.setVisibility(View.GONE);
                   }else if (buttonList.size()==1){
                       //显示中间按钮
                       mediumButton.setVisibility(View.VISIBLE);
                       leftButton.setVisibility(View.GONE);
                       rightButton.setVisibility(View.GONE);
                       // The middle button's label is compared with a Google string resource. On a
                       // match it gets a drawable background instead of text.
                       if (context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_abroadgup_string_login_google")).equals(checkLoginStyle(buttonList.get(0),false))){
                           mediumButton.setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"evvenia_gup_image_btn_google_login_selector")));
                           // The tag is the platform identifier (checkLoginStyle with true) that
                           // login() branches on.
                           mediumButton.setTag(checkLoginStyle(buttonList.get(0),true));
                       }else {
                           mediumButton.setText(checkLoginStyle(buttonList.get(0),false));
                           mediumButton.setTag(checkLoginStyle(buttonList.get(0),true));

                       }

                   }else if (buttonList.size()>=2){
                       //显示左右按钮
                       leftButton.setVisibility(View.VISIBLE);
                       rightButton.setVisibility(View.VISIBLE);
                       mediumButton.setVisibility(View.GONE);
                       // Only the first two intersected types are shown; any further ones are
                       // ignored.
                       leftButton.setTag(checkLoginStyle(buttonList.get(0),true));
                       // getLoginBgId returns 0 for a type it does not list.
                       leftButton.setImageResource(getLoginBgId(buttonList.get(0)));
                       rightButton.setTag(checkLoginStyle(buttonList.get(1),true));
                       rightButton.setImageResource(getLoginBgId(buttonList.get(1)));
                   }
               }
            }

        }catch (Throwable e){
            Log.d("giant",e.getMessage());
        }
    }

    /**
     * Keeps each element of the shorter array (arr1 when lengths are equal) that also occurs in
     * the longer one, in the shorter array's order. A value repeated in the shorter array is kept
     * once per repeat. Empty input gives an empty result.
     */
    private static String[] getIntersection(String[] arr1, String[] arr2) {
        List<String> same = new ArrayList<>();
        // 用set存放较长数组的内容
        Set<String> set = new HashSet<>(
                Arrays.asList(arr1.length > arr2.length ? arr1 : arr2));
        // 取较短的数组作为遍历的对象；若两个数组等长，则遍历arr1
        arr1 = arr1.length > arr2.length ? arr2 : arr1;
        // From here both names point to the shorter array. The longer array's contents are
        // reachable only through set.
        arr2 = arr1;
        for (String s : arr2) { //遍历较短数组，这样可以略提高效率
            if (set.contains(s)){   //为防止一个数组内存在重复数据，所以判断同时在两个数组内存在
                same.add(s);
            }
        }
        //以下三个语句等同于String[] result = same.toArray(new String[0]);
        Object[] obj = same.toArray();
        String[] result = new String[obj.length];
        System.arraycopy(obj, 0, result, 0, obj.length);
        return result;
    }

    /**
     * Maps a login type code to its selector drawable id. Codes not listed, including "0", return
     * 0.
     */
    private int getLoginBgId(String loginType) {
        int id = 0;
        switch (loginType) {
            case "1":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_giantload_selector");
                break;
            case "2":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_phoneload_selector");
                break;
            case "3":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_wechat_selector");
                break;
            case "4":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_qq_selector");
                break;
            case "5":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_gp_selector");
                break;
            case "6":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_fb_selector");
                break;
            case "7":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_wb_selector");
                break;
            case "9":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_twitter_selector");
                break;
            case "10":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_line_selector");
                break;
            case "12":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_dy_selector");
                break;
            case "17":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_qwload_selector");
                break;
            case "19":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_fsload_selector");
                break;
            case "20":
                id = ResourceUtil.getDrawableId(context, "evvenia_gup_image_taptap_selector");
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * For one type code, returns either the localized label or the platform identifier, depending
     * on platform. An unlisted code yields "" for both.
     */
    private String checkLoginStyle(String loginType, boolean platform) {
        String loginStyle = "";
        String platformInfo = "";
        switch (loginType) {
            case "1":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_txz"));
                platformInfo = "TXZ";
                break;
            case "2":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_phone"));
                platformInfo = "Phone";
                break;
            case "3":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_wx"));
                platformInfo = "MPlatformWX";
                break;
            case "4":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_qq"));
                platformInfo = "MPlatformQQ";
                break;
            case "5":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_google"));
                platformInfo = "MPlatformGP";
                break;
            case "6":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_facebook"));
                platformInfo = "MPlatformFB";
                break;
            case "7":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_weibo"));
                platformInfo = "MPlatformWB";
                break;
            case "9":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_twitter"));
                platformInfo = "MPlatformTT";
                break;
            case "10":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_line"));
                platformInfo = "MPlatformLINE";
                break;
            case "12":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_dy"));
                platformInfo = "MPlatformDY";
                break;
            case "17":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_qw"));
                platformInfo = "MPlatformWW";
                break;
            case "19":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_fs"));
                platformInfo = "feishu";
                break;
            case "20":
                loginStyle = context.getResources().getString(ResourceUtil.getStringId(context,"evvenia_gup_string_login_taptap"));
                platformInfo = "MPlatformTapTap";
                break;
            default:
                break;
        }
        // The identifier strings are what login() checks for "Phone", "TXZ" and "feishu", and what
        // it passes to MShareSDK.doLogin otherwise.
        return platform ? platformInfo : loginStyle;
    }


    @Override
    public void onClick(View v) {
        try{
            // Clicks arriving too fast after the previous one, as judged by GiantUtil, are dropped
            // before any dispatch.
            if (GiantUtil.isFastDoubleClick()) {
                return;
            }
            int id=v.getId();
            // The clicked view's id is compared with ids resolved by name, in the same way
            // initView bound the views.
            if (id==ResourceUtil.getId(context,"evvenia_gup_id_visitor_dialog_login")){
                if (callBack != null) {
                    // When a callback is set, closing the dialog is left to it; without one the
                    // dialog just dismisses itself.
                    callBack.onClickContinue();
                }else {
                    dismiss();
                }
            }else if (id==ResourceUtil.getId(context,"evvenia_gup_id_close_windows")){
                if (callBack != null) {
                    callBack.onClickCancel();
                }else {
                    dismiss();
                }
            }else if (id==ResourceUtil.getId(context,"evvenia_visitor_left_login")){
                // The three login buttons share one path; they differ only in the tag set during
                // initView.
                login(leftButton);
            }else if (id==ResourceUtil.getId(context,"evvenia_visitor_medium_login")){
                login(mediumButton);
            }else if (id==ResourceUtil.getId(context,"evvenia_visitor_right_login")){
                login(rightButton);
            }

        }catch (Throwable e){
            Log.d("giant",e.getMessage());
        }
    }

    private void login(View view) {
        try{
            // getTag() on a button that was never tagged returns null, and the resulting exception
            // is caught and logged below.
            if ("Phone".equals(view.getTag().toString())){
                //显示手机登录
                Intent mIntent = new Intent(context, MainGiantActivity.class);
                mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, true);
                context.startActivity(mIntent);
            }else if ("TXZ".equals(view.getTag().toString())){
                //显示账号登录
                Intent mIntent = new Intent(context, LoginPassportActivity.class);
                context.startActivity(mIntent);
            }else if ("feishu".equals(view.getTag().toString())){
                //跳转飞书
                GiantUtil.gotoFeiShu((Activity) context);
            }else {
                //三方登录
                wechatAndQQPermissionLogin(view.getTag().toString());

            }

        }catch (Throwable e){
            Log.d("giant",e.getMessage());
        }
    }

    /**
     * Storage permission is asked for only when either permission group is missing. doLogin runs
     * whether the request is granted or denied, so the prompt never blocks login.
     */
    protected void wechatAndQQPermissionLogin(final String platformName) {
        try{
            if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
                PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d("login", "onGranted");
                        MShareSDK.getInstance().doLogin((Activity) context, platformName, mMShareSDKCallback);
                    }
                }, new PermissionHelper.OnPermissionDeniedListener() {
                    @Override
                    public void onPermissionDenied() {
                        Log.e("login", "onDenied");
                        MShareSDK.getInstance().doLogin((Activity) context, platformName, mMShareSDKCallback);
                    }
                });
            } else {
                MShareSDK.getInstance().doLogin((Activity) context, platformName, mMShareSDKCallback);
            }
        }catch (Throwable e){
            Log.d("giant",e.getMessage());
        }
    }

    /**
     * 登录回调
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String resultData) {
            // The platform is released before the caller learns of success.
            mShareSDKDestroy();
            // 三方登录成功
            callBack.onThirdSuccess(actionId,resultData);
        }

        @Override
        public void onError(int code, String msg) {
            mShareSDKDestroy();
            // Errors are reported to ZTLibGiant with code -3 and cancellations with -2, each with
            // the SDK message.
            ZTLibGiant.sendGiantMessage(-3, msg);
        }

        @Override
        public void onCancel(int code, String msg) {
            mShareSDKDestroy();
            ZTLibGiant.sendGiantMessage(-2, msg);
        }
    };

    /**
     * Checks the MShareSDK singleton and its current platform for null before calling onDestroy.
     * Any exception is logged rather than passed to the SDK callback.
     */
    private void mShareSDKDestroy() {
        try{
            MShareSDK mMShareSDK = MShareSDK.getInstance();
            if (mMShareSDK != null) {
                MPlatform mMPlatform = mMShareSDK.getmPlatform();
                if (mMPlatform != null) {
                    mMPlatform.onDestroy();
                }
            }
        }catch (Throwable e){
            Log.d("giant",e.getMessage());
        }

    }

    /**
     * The dialog's owner implements this: the continue and cancel methods come from the two
     * buttons, and onThirdSuccess comes from a successful MShareSDK login.
     */
    public interface TouristorDialogCallBack{
         void onClickCancel();
         void onClickContinue();
         void onThirdSuccess(int actionId, String resultData);
    }
}
