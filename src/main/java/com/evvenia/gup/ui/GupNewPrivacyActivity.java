/*
 * Shows a privacy or service-terms web page in a WebView added at runtime, under either one
 * dismiss button or a refuse/agree pair chosen by an intent extra. initView reads the extras,
 * wires the buttons and creates the WebView. initData then picks the URL from the login-type
 * extra, and initWebviewData configures the WebView and loads that URL, so initData depends on
 * initView having run first. GAAntiAddictionApi.isShowing is shared state: it is set true in
 * initView and false again in finish. The loaded page can call browser_open_url through the
 * "loginJsObject" bridge to open a link outside the app.
 */
package com.evvenia.gup.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.lang.reflect.Method;

/**
 * 新隐私协议弹窗显隐方式
 */
public class GupNewPrivacyActivity extends EVVENIABaseActivity {


    /**
     * The first layout holds the WebView created in initView; the second is the loading overlay,
     * made visible in onPageStarted and hidden in onPageFinished.
     */
    private LinearLayout evvenia_gup_id_lin_webview_content, evvenia_gup_id_webview_loading_dialog_lay;
    private WebView mWebView;
    /**
     * Both flags are read from the launching intent and stay false when the intent or the extra is
     * absent.
     */
    private boolean twoButtons;
    private boolean loginIsAuto;
    private Button iKnowButton, disAgreePrivacy, agreePrivacy;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_webview_new");
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives false, which selects the single dismiss button.
            twoButtons = intent.getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON, false);
            loginIsAuto = intent.getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_LOGIN_IS_AUTO, false);
        }
        // Stays true until finish() resets it.
        GAAntiAddictionApi.isShowing = true;
        evvenia_gup_id_lin_webview_content = (LinearLayout) findCastViewById("evvenia_gup_id_lin_webview_content");
        evvenia_gup_id_webview_loading_dialog_lay = (LinearLayout) findCastViewById("evvenia_gup_id_webview_loading_dialog_lay");
        iKnowButton = (Button) findCastViewById("evvenia_gup_privacy_iknow");
        LinearLayout twoButtonLinear = (LinearLayout) findCastViewById("evvenia_gup_privacy_two_button");
        disAgreePrivacy = (Button) findCastViewById("evvenia_gup_privacy_dis_agree");
        agreePrivacy = (Button) findCastViewById("evvenia_gup_privacy_agree");
        if (twoButtons) {
            iKnowButton.setVisibility(View.GONE);
            twoButtonLinear.setVisibility(View.VISIBLE);
            disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing closes the screen first, then sends message 81 with errcode 0 and
                    // type "refuse" through IZTLibBase.
                    finish();
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    msg.put("type", "refuse");
                    IZTLibBase.getInstance().sendMessage(81, msg);
                }
            });
            agreePrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing stores true under "giant_user_agree_privacy" and starts login with
                    // the auto flag from the intent; this listener does not call finish itself.
                    ZTSharedPrefs.putPair(GupNewPrivacyActivity.this, "giant_user_agree_privacy", true);
                    GiantSdkApi.getInstance().doLogin(loginIsAuto);
                }
            });
        } else {
            iKnowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Built with the application context rather than the activity and sized MATCH_PARENT, so
        // it fills the content container it is added to.
        mWebView = new WebView(mContext.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false); //隐藏水平滚动条
        mWebView.setVerticalScrollBarEnabled(false); //隐藏垂直滚动条
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        evvenia_gup_id_lin_webview_content.addView(mWebView);
    }
    /**
     * Does anything only below HONEYCOMB, where it calls removeJavascriptInterface by reflection;
     * any exception is swallowed, leaving the interface in place.
     */
    public void removeJavascriptInterface(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class clazz = webView.getClass();
                Method method = clazz.getMethod("removeJavascriptInterface", String.class);
                method.invoke(webView, "searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
    }


    /**
     * Configures JavaScript, caching, layout and file-access settings, exposes this activity to
     * the page as "loginJsObject", strips three built-in interface names, and then loads zturl.
     */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData(String zturl) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);   //设置缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        //        进行连接跳转
        mWebView.addJavascriptInterface(this, "loginJsObject");
        //        不保存密码
        mWebView.getSettings().setSavePassword(false);
        // These two setters exist only from JELLY_BEAN on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // From HONEYCOMB the public method is called directly; older versions go through the
        // reflective helper above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }else {
            removeJavascriptInterface(mWebView);
        }
        mWebView.loadUrl(zturl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this same WebView, and returning true tells
                // the WebView the load has been handled here.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                evvenia_gup_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evvenia_gup_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Asks the user, through a dialog, whether to proceed or cancel the load. The dialog
            // is shown only while the activity is not finishing, and any Throwable is swallowed,
            // so the handler then gets no answer.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GupNewPrivacyActivity.this);
                    builder.setMessage(getString(ResourceUtil.getStringId(GupNewPrivacyActivity.this, "evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(getString(ResourceUtil.getStringId(GupNewPrivacyActivity.this, "evvenia_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton(getString(ResourceUtil.getStringId(GupNewPrivacyActivity.this, "evvenia_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * Called from page JavaScript as loginJsObject.browser_open_url(url). Null or empty URLs are
     * ignored; any other URL is handed to ACTION_VIEW.
     */
    @JavascriptInterface
    public void browser_open_url(final String url) {
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        // A login type of 1 selects the service-terms URL; any other value, including the default
        // 0 when the extra is missing, selects the privacy URL.
        boolean service = getIntent().getIntExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, 0) == 1;
        String zturl = getString(ResourceUtil.getStringId(mContext, service ? "evvenia_gup_string_service_rule_url" : "evvenia_gup_string_privacy_rule_url"));
        initWebviewData(zturl);
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // A plain base presenter; this screen issues no presenter calls.
        return new MvpBasePresenter();
    }
    @Override
    public void finish() {
        // Clears the flag set in initView whenever the screen closes through finish.
        super.finish();
        GAAntiAddictionApi.isShowing = false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy is called on it.
        evvenia_gup_id_lin_webview_content.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
