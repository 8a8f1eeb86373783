/*
 * Shows a forum page in a full-screen WebView with a bottom bar of close, previous, next and home
 * buttons, a centered loading view and an error panel. onCreate builds the view tree, then
 * initData sets up the WebView, reads the game id, orientation and URL from the intent extras,
 * exposes this activity to page script and looks up a remote AIDL interface on a background
 * thread. Script events and the page's closing are forwarded through that interface, and a
 * "ForumCallback" reply closes the activity without the extra close notice. Load callbacks switch
 * between the page and the error panel through pageStatus. File inputs are served from the camera
 * or a picker, and finish always kills the current process.
 */
package com.quadania.mobileappsdk.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;

public class GAForumWebActivity extends Activity implements WebViewRequestCallback, View.OnClickListener, Thread.UncaughtExceptionHandler {

    /**
     * Request codes for the picker, camera and permission calls; they must stay distinct because
     * onActivityResult and onRequestPermissionsResult route on them.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;
    private static final int REQ_CAMERA = 102;
    private static final int REQ_CHOOSE = 103;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 104;

    private static final String TAG = "GAForumWebActivity";

    /**
     * Intent extra keys, read in initData and again in doWithException for the game id.
     */
    @Keep
    public static String WEB_GAMEID = "web_gameid";
    @Keep
    public static String WEB_ISLANDSCAPE = "web_islandscape";
    @Keep
    public static String WEB_URL = "load_url";
    /**
     * Fixed capture path set by createImageFilePath before the camera starts, and read back in
     * onActivityResult to build the result Uri.
     */
    private String mImageFilePath;
    @Keep
    public WebView webView;
    @Keep
    public String gameId = "";
    @Keep
    public String loadUrl = "";
    /**
     * 0 while a load is fine and -1 once a same-site error is seen; onPageFinishedCallBack reads
     * it to choose the error panel or the page.
     */
    private int pageStatus = 0;
    /**
     * Cleared only when the remote side answers "ForumCallback", so finish then skips sending
     * "webviewFinish".
     */
    private boolean isClose = true;

    /**
     * Pending WebView upload callbacks, the single-Uri legacy form and the Uri-array form; each is
     * nulled once a value is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Status bar height measured in onCreate before initView runs, because initView uses it for
     * side margins.
     */
    private int notchHeight;

    private LinearLayout retryLayout;
    private View loadingView;


    private ImageView evvenia_base_id_image_forum_web_back;
    private TextView evvenia_base_webview_retry_tv;

    private ImageView evvenia_base_id_image_forum_web_previous;
    private ImageView evvenia_base_id_image_forum_web_next;
    private ImageView evvenia_base_id_image_forum_web_index;

    protected IWebAidlInterface webAidlInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any uncaught exception on any thread of the process now lands in uncaughtException,
        // which finishes and so kills the process.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Notch and full-screen setup is best effort; if it fails, notchHeight stays 0 and the
        // layout just has no side insets.
        try {
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
            notchHeight = ZTNotchTools.getFullScreenTools().getStatusHeight(getWindow());
        } catch (Throwable throwable) {
        }

        try {
            // If building the views throws, doWithException reports the error and shows a dialog
            // whose button closes the activity.
            setContentView(initView());
        } catch (Exception e) {
            doWithException(e);
        }

        initData();

        // Runs after the first load has already been requested in initData.
        Utils.init(getApplication());
    }

    public void initData() {
        // This activity is the request callback, so page start, finish and error events come back
        // to the *CallBack methods below.
        webView.setWebViewClient(new DefaultWebViewClient(this, this, ""));

        initWebView();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            gameId = b.getString(WEB_GAMEID);
            boolean isLandscape = b.getBoolean(WEB_ISLANDSCAPE);
            loadUrl = b.getString(WEB_URL);

            // Orientation comes from the boolean extra, which is false when absent.
            ActivityUtils.setRequestedOrientation(this, isLandscape);
        }
        otherInit();

        GiantSDKLog.getInstance().d(TAG, "url--" + loadUrl);
        // A missing WEB_URL extra leaves loadUrl as null, or "" when there are no extras at all.
        webView.loadUrl(loadUrl);


    }

    @Keep
    public void otherInit() {
        // Page script reaches this object as window.giant; on API 17 and up only methods marked
        // @JavascriptInterface, here logEvent, are callable.
        webView.addJavascriptInterface(this, "giant");
        // The binder lookup runs off the main thread; until it assigns webAidlInterface,
        // handleWebAction calls fail and are caught.
        new Thread(new Runnable() {

            @Override
            public void run() {

                IBinder binder = RemoteWebBinderPool.getInstance(GAForumWebActivity.this).queryBinder(RemoteWebBinderPool.BINDER_WEB_AIDL);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(binder);

            }
        }).start();
    }

    /**
     * 供 js 调用，转发论坛事件
     */
    @JavascriptInterface
    public void logEvent(String eventjsonStr) {
        // WebView calls this on its own background thread, not the UI thread.
        GiantSDKLog.getInstance().i(TAG, "--eventjsonStr" + eventjsonStr);

        handleWebAction(1, "ForumCallback", eventjsonStr);

    }

    /**
     * Sends the action to the remote process with level 1. The catch covers remote failures and a
     * webAidlInterface that is not yet set, and the action is then dropped.
     */
    private void handleWebAction(int level, String action, String data) {
        try {
            webAidlInterface.handleWebAction(1, action, data, new IWebAidlCallback.Stub() {
                @Override
                public void onResult(final int code, final String action, final String json) {
                    // Only a "ForumCallback" reply closes the page; clearing isClose first keeps
                    // finish from also sending "webviewFinish".
                    if ("ForumCallback".equals(action)) {
                        isClose = false;
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("giant", "handleWebAction异常" + e.getMessage());

        }
    }

    //初始化webview
    private void initWebView() {
        // JavaScript is required for the "giant" bridge and the forum page; DOM storage, database
        // and app cache are enabled below for the same page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not pull HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Downloads are not handled in the WebView; the URL is handed to whichever app answers
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        bugFixed();
    }

    /**
     * 部分版本漏洞修复
     */
    private void bugFixed() {
        // Turns off saved form passwords and, on API 16 and up, stops file: pages from reading
        // other file or web origins.
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 3.0 以后
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            // 3.0 以前
            removeJavascriptInterface(webView);
        }
    }

    /**
     * Acts only below API 11; any reflection failure is swallowed.
     */
    public void removeJavascriptInterface(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {

                Class<? extends WebView> cls = webView.getClass();
                Method removeJavascriptInterface;
                removeJavascriptInterface = cls.getDeclaredMethod("removeJavascriptInterface");

                removeJavascriptInterface.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
    }

    private void showErrorPage() {
        retryLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showDefaultPage() {
        retryLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the WebView's visibility untouched; onPageFinishedCallBack later shows it or the
     * error panel.
     */
    private void showLoadingPage() {
        retryLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }


    @SuppressLint("InflateParams")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private View initView() {
        RelativeLayout rlayout = new RelativeLayout(this);
        // If the color lookup or getColor fails with any Throwable, for example below API 23, the
        // background falls back to white.
        try {
            int resId = ResourceUtil.getColorId(this, "evvenia_base_color_webfitcolor");
            rlayout.setBackgroundColor(this.getColor(resId));
        } catch (Throwable throwable) {
            rlayout.setBackgroundColor(Color.WHITE);

        }

        // Built on the application context, not the activity.
        webView = new WebView(getApplicationContext());
        webView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            int resId = ResourceUtil.getStringId(this, "evvenia_base_string_webfitiphone");
            String stringValue = this.getString(resId);
            // When the string resource is "1", the WebView is inset by notchHeight on both sides;
            // with a 30px notch that is 30px left and right plus the 45dp bottom margin.
            if (!TextUtils.isEmpty(stringValue) && "1".equals(stringValue)) {
                // The 45dp bottom margin equals the bar height set in bottomParam, so page content
                // ends where the bar starts.
                rp.setMargins(notchHeight, 0, notchHeight, DipUtils.dip2px(45, this));
            } else {
                rp.setMargins(0, 0, 0, DipUtils.dip2px(45, this));
            }
        } catch (Throwable throwable) {
            rp.setMargins(0, 0, 0, DipUtils.dip2px(45, this));
        }
        rlayout.addView(webView, rp);


        loadingView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_loading"), null);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(DipUtils.dip2px(100, this), DipUtils.dip2px(100, this));
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParam);
        rlayout.addView(loadingView);

        retryLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View failView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_webview_load_fail"), null);
        evvenia_base_webview_retry_tv = failView.findViewById(ResourceUtil.getId(this, "evvenia_base_webview_retry_tv"));
        // The retry text is hidden, so the error panel has no retry control; the home button
        // reloads instead.
        evvenia_base_webview_retry_tv.setVisibility(View.GONE);
        failView.setLayoutParams(lp);

        retryLayout.setLayoutParams(lp);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        retryLayout.addView(failView);
        rlayout.addView(retryLayout);
        retryLayout.setVisibility(View.GONE);

        LinearLayout linBottom = new LinearLayout(this);
        RelativeLayout.LayoutParams linBottomParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DipUtils.dip2px(45, this));
        View bottomView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_forum_webview_bottom"), null);
        evvenia_base_id_image_forum_web_next = bottomView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_next"));
        evvenia_base_id_image_forum_web_previous = bottomView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_previous"));
        evvenia_base_id_image_forum_web_index = bottomView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_index"));
        evvenia_base_id_image_forum_web_back = bottomView.findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_forum_web_back"));
        evvenia_base_id_image_forum_web_next.setOnClickListener(this);
        evvenia_base_id_image_forum_web_previous.setOnClickListener(this);
        evvenia_base_id_image_forum_web_index.setOnClickListener(this);
        evvenia_base_id_image_forum_web_back.setOnClickListener(this);
        bottomView.setLayoutParams(bottomParam);
        linBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linBottom.setLayoutParams(linBottomParam);


        linBottom.addView(bottomView);
        rlayout.addView(linBottom);
        webView.setWebChromeClient(new ChromeClientImpl());
        return rlayout;
    }

    /**
     * Drives the loading view and routes every file-input entry point to showFileChooser.
     */
    private class ChromeClientImpl extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loading view shows for any progress below 100 and is hidden, not removed, at
            // 100.
            if (newProgress == 100) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        //For Android < 3.0
        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "openFileChooser > < 3.0");
            openFileChooser(uploadMsg, "");
        }

        //For Android  >= 3.0
        public void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
            Log.e(TAG, "openFileChooser > for 3.0+");
            mUploadMessage = uploadMsg;
            showFileChooser();
        }

        //For Android  >= 4.1.1
        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser > 4.1.1");
            openFileChooser(uploadMsg, acceptType);
        }

        //处理input file
        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
    }


    /**
     * Reports the failure as event "pt.1001" with data shaped {"code":0,"msg":"<message>"}, then
     * shows a confirm dialog whose click finishes the activity.
     */
    private void doWithException(Exception e) {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            gameId = b.getString(WEB_GAMEID);
        }
        String eventData = "{\"code\":" +
                0 +
                ",\"msg\":\"" +
                e.getLocalizedMessage() +
                "\"}";
        String eventCode = "pt.1001";
        Log.e("giant", 0 + "-----------" + e.getLocalizedMessage());
        // The instance is created from this activity before getInstance is used for the event.
        IZTLibBase.newInstance(this);
        IZTLibBase.getInstance().onGAEvent(gameId, eventCode, eventData, 0, true);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        ConfirmDialog dialog = new ConfirmDialog(this, getString(ResourceUtil.getStringId(this, "evvenia_base_webview_alert_msg")));
        dialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {

            @Override
            public void onClick(View v) {
                GAForumWebActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onPageStartedCallBack(WebView view, String url, Bitmap favicon) {
        // Each new load starts as good; an error arriving before it finishes flips it to -1.
        pageStatus = 0;
    }

    @Override
    public boolean shouldOverrideUrlLoadingCallBack(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void onPageFinishedCallBack(WebView view, String url) {
        // The loading view is driven separately by ChromeClientImpl's progress.
        if (pageStatus == -1) {
            showErrorPage();
        } else {
            showDefaultPage();
        }
        updateNavigationBtns();

    }

    @Override
    public void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl) {
        // Compares against the page now shown, not the initial loadUrl.
        String url = view.getUrl();
        Log.d("WebView", "onReceivedErrorCallBack  code  = " + errorCode);
        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(failingUrl)) {
                Uri urlOrg = Uri.parse(url);
                Uri failingUrlOrg = Uri.parse(failingUrl);
                // Only failures on the same scheme and host as the current page mark the load as
                // failed. If a page on host A fails to load an image from host B, pageStatus stays
                // 0 and the page is still shown.
                if (urlOrg.getHost().equals(failingUrlOrg.getHost()) && urlOrg.getScheme().equals(failingUrlOrg.getScheme())) {
                    pageStatus = -1;
                }
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error) {

    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {

    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Compares against the bar's views because their ids come from ResourceUtil at run time,
        // not from constants.
        int id = v.getId();
        if (id == evvenia_base_id_image_forum_web_back.getId()) {
            finish();
        } else if (id == evvenia_base_id_image_forum_web_previous.getId()) {
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == evvenia_base_id_image_forum_web_next.getId()) {
            if ((webView != null) && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == evvenia_base_id_image_forum_web_index.getId()) {
            // The home button resets the error state and reloads the first URL instead of moving
            // through history.
            pageStatus = 0;
            showLoadingPage();
            webView.loadUrl(loadUrl);
        }
    }

    public void updateNavigationBtns() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        finish();
    }

    /**
     * The left choice goes to the camera through the permission check, and the right choice opens
     * the image picker.
     */
    private void showFileChooser() {
        DialogBottomMenu dialogBottomMenu = new DialogBottomMenu(this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                checkCameraPermission();
            }

            @Override
            public void onClickRight() {
                chooseImage();
            }

            @Override
            public void dismiss() {
                // Delivers an empty array or null to any callback still pending when the menu
                // closes, so the page's file input is released.
                if (mUploadMessage != null || mUploadCallbackAboveL != null) {
                    Uri[] results = new Uri[]{};
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(results);
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                }
            }
        });

        dialogBottomMenu.show();
    }


    public void checkCameraPermission() {
        // The camera runs at once only if both camera and storage permissions are already held;
        // otherwise both are requested and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first entry, the camera permission in the order requested, decides whether
            // the camera opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            } else {
                Toast.makeText(this, getString(ResourceUtil.getStringId(this, "evvenia_base_toast_no_camera_permission")),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path must be set before getImageUri, which reads mImageFilePath.
        createImageFilePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        startActivityForResult(intent, REQ_CAMERA);
    }

    private void createImageFilePath() {
        // 拍照临时文件路径
        mImageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "giantcameratemp" + File.separator + "temp.jpg";
    }

    private Uri getImageUri() {
        File imageFile = new File(mImageFilePath);
        File dir = imageFile.getParentFile();
        // The parent folder is created on demand so the camera app can write the file.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final Uri imageUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(imageFile);
        } else {
            // From API 24, file Uris cannot be passed to other apps, so a FileProvider Uri is
            // used; its authority, the package name plus ".giantfileProvider", must match a
            // provider declared in the manifest.
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".giantfileProvider", imageFile);
            Log.i("---", imageUri.toString());
        }
        return imageUri;
    }

    private void chooseImage() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Nothing is delivered when no upload is pending, for example after the menu's dismiss
            // handler has already answered.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            if (requestCode == FILECHOOSER_RESULTCODE) {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // The array-style callback takes priority; the legacy callback gets the single
                // picked Uri, or null on cancel.
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }

            } else if (requestCode == REQ_CAMERA) {
                Uri result = null;
                if (mUploadCallbackAboveL != null) {
                    // The camera result is the capture file's own file Uri, not the provider Uri
                    // given to the camera; a cancel gives an empty array or null.
                    Uri[] results = resultCode == RESULT_OK ? new Uri[]{Uri.fromFile(new File(mImageFilePath))} : new Uri[]{};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    result = resultCode == RESULT_OK ? Uri.fromFile(new File(mImageFilePath)) : null;
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                results = new Uri[]{};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            results = new Uri[]{};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * Ends the whole current process, not just this activity.
     */
    private void killProcessByPid() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (isClose) {
            handleWebAction(1, "webviewFinish", "");
        }
        overridePendingTransition(0, 0);//关闭退出动画
        killProcessByPid();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when leaving this activity as well.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Loads a blank page, drops the history and clients, and clears the field so later
            // code sees webView as null; any failure in teardown is ignored.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView = null;
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it steps back in the page history while it can, otherwise it
        // closes the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)) {
            if (webView.canGoBack()) {
                // Going back fetches from the network, and the WebView keeps this cache mode for
                // later loads.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before anything else runs, so the resources looked up later use
        // the language chosen by LanguageUtils.
        super.attachBaseContext(LanguageUtils.updateLanguage(base));
    }


}
