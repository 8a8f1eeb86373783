/*
 * Main game activity on top of the Cocos2d-x activity. It sets up a full-screen display and a
 * welcome image, sends device details to the native side, and bridges the engine to crash
 * reporting, a download library and a login and payment SDK. onCreate must run first: it stores
 * the static currentActivity that many static helpers called from native code dereference, and it
 * creates the handler that pay posts to. SDK calls are gated by isGiantSdk and mostly by a
 * non-null IZTLibBase instance, and UI calls are posted to the UI thread; results come back
 * through mListener into native callbacks. A screen safe-area ratio is computed once in onCreate,
 * first through Android P cutout APIs by reflection and otherwise through vendor-specific probes.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.excelliance.lebianapi.LebianApi;
import com.tencent.bugly.crashreport.CrashReport;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.ztlite.BuildConfig;
import com.quadania.ztlite.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the Cocos2d-x hooks for native library loading and native init completion, and drives
 * its GL surface view and renderer.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Assigned only in onCreate and never cleared here, so a static helper called before the first
     * onCreate dereferences null.
     */
    static AppActivity currentActivity;
    public static AppActivity instance() {
        return currentActivity;
    }

    /**
     * Native query whose negation, read in onLoadNativeLibraries, becomes m_isFirstLaunch.
     */
    private static native boolean nativeCreated();

    /**
     * Welcome view inflated by showWelcomImage. It is removed either when the startup timer clears
     * its layout or by onNativeInitComplete.
     */
    private View mWelcomView = null;

    private PowerManager.WakeLock m_wakeLock = null;
    /**
     * Wall-clock time taken just before the native libraries load; onNativeInitComplete subtracts
     * it to learn how long startup took.
     */
    private long m_nativeInitStartTime = 0;
    private boolean m_isFirstLaunch = true;

    /**
     * Creates and acquires a screen-dim wake lock tagged with the class's canonical name, but only
     * if none is held, so repeated calls don't stack locks.
     */
    protected void acquireWakeLock() {
        if (m_wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            m_wakeLock.acquire();
        }
    }

    /**
     * Called from both onPause and onDestroy. Nulling the field makes a second call a no-op and
     * lets a later acquire create a fresh lock.
     */
    protected void releaseWakeLock() {
        if (m_wakeLock != null) {
            m_wakeLock.release();
            m_wakeLock = null;
        }
    }

    @Override
    protected void onLoadNativeLibraries() {
        // Taken before super so the measured span includes library loading itself.
        m_nativeInitStartTime = System.currentTimeMillis();
        super.onLoadNativeLibraries();
        // Must follow super: nativeCreated is a native method, and calling it before its library
        // is loaded would throw UnsatisfiedLinkError.
        m_isFirstLaunch = ! nativeCreated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before the setup below, because initScreenAdaption, showWelcomImage and
        // hideBottomUIMenu reach the activity through currentActivity or instance().
        currentActivity = this;
        initScreenAdaption();
        initSafeArea();

        //初始化
        VoiceChatContrl.init(this);

        // Creates the static handler on the looper of the thread running onCreate. pay sends to it
        // and would throw NullPointerException if called before this.
        Main_Looper();

        // Pushes device, network and app-version details to the native side once for each
        // onCreate.
        systemInfoAction();

        // 初始化Bugly信息
        initBuglyinfo();

        // 根据平台类型设置屏幕方向
        if (nativeIsLandScape()) {
           // The orientation comes from native configuration. The sensor variants let the device
           // turn between the two landscape or the two portrait directions.
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // 初始化giantSDK()
        if (isGiantSdk()) {
            // The SDK instance must exist before initQuadaNia, which does nothing while getInstance
            // returns null.
            IZTLibBase.newInstance(this);
            initQuadaNia("新征途手游","5242");
        }

        VoiceChatContrl.init(this);
    }

    /**
     * 全面屏显示方案的设计与实现
     */
    private void initScreenAdaption() {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Adds the welcome overlay and starts its polling timer before the system bars are hidden.
        showWelcomImage(); //显示欢迎界面
        hideBottomUIMenu();
        // Neither object is kept here; onResume and onPause later reach AndroidDeviceState through
        // its static instance().
        new AndroidDeviceState(this);
        new AndroidLocalNotification(this);

        //设置系统UI界面显示监听器, 当控制条重新显示是重新隐藏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Whenever the system bars change visibility, for example after a swipe reveals them,
            // they are hidden again.
            currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            hideBottomUIMenu();
                        }
                    });
        }
    }

    /**
     * Real screen width in pixels. It is set only on the API 17+ path of showWelcomImage and stays
     * 0 otherwise.
     */
    private static int devicePixelWidth;

    public static int getDevicePixelWidth() {
        return devicePixelWidth;
    }

    /**
     * Created once and reused; each showWelcomImage call inflates a fresh welcome view into it.
     */
    private LinearLayout mWelcomLayout = null;
    private void showWelcomImage(){
        if (mWelcomLayout == null) {

            //全面屏手机兼容
            int realWidth = 0;
            int realHeight = 0;
            try {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // API 17+ reports the full physical size including system-bar areas. API 14 to 16
                // reads the hidden getRawWidth and getRawHeight by reflection, and older devices
                // fall back to the metrics size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point size = new Point();
                    display.getRealSize(size);
                    realWidth = size.x;
                    realHeight = size.y;
                    devicePixelWidth = realWidth;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    realWidth = (Integer) mGetRawW.invoke(display);
                    realHeight = (Integer) mGetRawH.invoke(display);
                } else {
                    realWidth = metrics.widthPixels;
                    realHeight = metrics.heightPixels;
                }
            } catch (Exception e) {
                // Any failure leaves both sizes at 0, which gives a zero-sized welcome layout.
                e.printStackTrace();
            }


            LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(realWidth, realHeight);

            lytp.gravity = Gravity.CENTER;

            mWelcomLayout = new LinearLayout(instance());
            addContentView(mWelcomLayout, lytp);
        }
        //加载启动图
        mWelcomView = View.inflate(this, R.layout.welcome_seal, null);

        if (mWelcomLayout != null) {
            mWelcomLayout.addView(mWelcomView);
        }

        //启动超时任务
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, which is why the view work below is
                // posted with runOnUiThread.
                boolean completed = getGLSurfaceView().getCocos2dxRenderer().isNativeInitCompleted();

                if (completed) {
                    instance().runOnUiThread(new Runnable() {
                        public void run() {
                            if (mWelcomLayout != null) {
                                instance().getGLSurfaceView().setPause(false); //游戏继续
                                // Clearing the layout detaches mWelcomView, so
                                // onNativeInitComplete later finds no parent and skips its own
                                // removal.
                                mWelcomLayout.removeAllViews(); //清除启动图
                            }
                        }
                    });
                    cancel();
                }
            }
        };

        // The Timer is created as a daemon, so its thread does not keep the process alive;
        // cancel() above stops only the task.
        Timer timer = new Timer(true);
        timer.schedule(task, 3000, 10);
    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideBottomUIMenu() {
        // Relies on currentActivity being set. API 11 itself matches neither branch, so nothing
        // happens there.
        Log.d("shipei", "hideBottomUIMenu start");
        // API 12 to 18 get a single raw flag value set directly on the decor view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("shipei", "hideBottomUIMenu execute");
            Class<?> viewClass = View.class;
            //for new api versions.
            Log.d("shipei", "hideBottomUIMenu skip");
            try {
                // On API 19+ each flag constant is read by name through the Cocos2d-x reflection
                // helper. If a lookup yields null, unboxing into int throws the
                // NullPointerException caught below, and the bars stay as they were.
                int   SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int   SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int   SYSTEM_UI_FLAG_HIDE_NAVIGATION =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int   SYSTEM_UI_FLAG_FULLSCREEN =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_FULLSCREEN");
                int   SYSTEM_UI_FLAG_IMMERSIVE_STICKY =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int   SYSTEM_UI_FLAG_LAYOUT_STABLE =
                        Cocos2dxReflectionHelper.<Integer>getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                // The combined flags lay the content out behind both bars, hide both bars, and use
                // sticky immersive mode so a swipe shows them only briefly.
                Object[] parameters = new Object[]{SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                        | SYSTEM_UI_FLAG_FULLSCREEN            // hide status bar
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                };
                Cocos2dxReflectionHelper.<Void>invokeInstanceMethod(
                        currentActivity.getWindow().getDecorView(),
                        "setSystemUiVisibility",
                        new Class[]{int.class},
                        parameters);
            } catch (NullPointerException ex) {
                Log.e("shipei", "hideVirtualButton", ex);
            }
        }
    }

    @Override
    public void onNativeInitComplete() {
        final boolean isFirstOpen = m_isFirstLaunch;
        // Elapsed time since just before the native libraries loaded.
        long diff = System.currentTimeMillis() - m_nativeInitStartTime;
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // Removed only if still attached, because the startup timer may already have
                // cleared its parent layout.
                if (mWelcomView != null && mWelcomView.getParent() != null) {
                    ((ViewGroup)mWelcomView.getParent()).removeView(mWelcomView);
                }
                hideSystemBar();
            }
        };

        // On a first launch the welcome view stays up for at least 6 s from that start: if native
        // init took 2500 ms, removal is posted 3500 ms later. After 6 s, or on later launches, it
        // runs at once. new Handler() binds to the calling thread's looper.
        if (diff <= 6000 && isFirstOpen) {
            new Handler().postDelayed(callback, 6000 - diff);
        } else {
            callback.run();
        }
    }

    /**
     * Sets the same flag set as hideBottomUIMenu's API 19+ branch, but directly through the View
     * constants instead of reflection.
     */
    protected void hideSystemBar() {
        int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    //公共接口
    protected void MSDK_init() {
    }

    /**
     * Static and shared by all instances; every onCreate replaces it.
     */
    private static Handler mhandler;
    protected  void Main_Looper() {
        Looper mainlooper = Looper.myLooper();
        // Only logs what it receives. The PAY message from pay arrives here with its type in arg1.
        mhandler = new Handler(mainlooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                System.out.println("handlerMessage");
                System.out.println(msg.arg1);
            }

        };
    }

    /**
     * Looks up a resource by type and name in this app's package; Resources.getIdentifier returns
     * 0 when no such resource exists.
     */
    private int getResourceId(String type, String res_name) {
        String mName = getPackageName();
        return getResources().getIdentifier(res_name, type, mName);
    }

    public void pushDataJavaToCPlus(int aType, String aStr) {
        Platform.pushDataJavaToCPlus(aType, aStr);
    }

    /**
     * Entry point from native code. Codes 500, 501 and 502 trigger Bugly's test ANR, Java crash
     * and native crash respectively; any other code is ignored.
     */
    public static void pushDataCPlusToJava(int aCode, String aStr) {
        if (500 == aCode) {
            CrashReport.testANRCrash();
        } else if (501 == aCode) {
            CrashReport.testJavaCrash();
        } else if (502 == aCode) {
            CrashReport.testNativeCrash();
        }
    }

    /**
     * Sends identifiers and environment details to native code in a single Platform.systemInfo
     * call. The last argument is this process's Linux uid as a decimal string.
     */
    public void systemInfoAction() {
        // The device's id stands for the IMEI and the SIM operator (the IMSI's prefix) for the
        // IMSI, as neither needs a permission.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null active network, meaning no connectivity, is sent as an empty network type.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // The device string joins manufacturer and device with a space, and getAppVersion(false)
        // supplies the versionName.
        Platform.systemInfo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                tm.getSimOperator(), Build.MODEL, Build.VERSION.RELEASE,
                getResources().getConfiguration().locale.toString(), net == null ? "" : net.getTypeName(),
                Build.MANUFACTURER + " " + Build.DEVICE, getAppVersion(false), Platform.isRoot(),
                String.valueOf(android.os.Process.myUid()));
    }

    // 获取该应用的版本号
    public static String getAppVersion(boolean isCode) {

        // Returned unchanged if the package lookup fails.
        String version = "1.0.0";
        PackageManager manager = currentActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(currentActivity.getPackageName(), 0);

            if (isCode) {
                // isCode selects the integer versionCode as a decimal string, such as "12";
                // otherwise the versionName is returned.
                version = info.versionCode + "";
                Log.d("cookirui", "version" + version);
            } else {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    // 获取运营商
    public static String getCarrier() {
        // Returns the SIM subscriber ID from TelephonyManager, not an operator name; it needs
        // currentActivity to be set.
        TelephonyManager tm = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    // 判断网络是否为WiFi
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network or the active one is not Wi-Fi.
        if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    //获取发布版本
    public String getPublishModel() {
        String tStr = "";
        // Default result, kept when the asset is missing or unreadable, or when no line matches.
        String retStr = "release";
        try (InputStream inputReader = getResources().getAssets().open("msdkconfig.ini")) {

            // available() is taken as the whole asset size, and one read fills the buffer.
            int nlength = inputReader.available();
            byte[] buffer = new byte[nlength];
            inputReader.read(buffer);
            tStr = EncodingUtils.getString(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] strArr = tStr.split("\n");
        for (int i = 0; i < strArr.length; i++) {
            String temStr = strArr[i];

            // A line under 10 characters cannot hold the 9-character key plus a value, so it is
            // skipped; this also covers empty lines.
            if (temStr.length() == 0 || temStr.length() < 10) {
                continue;
            }
            if (temStr.substring(0, 9).equals("MSDK_URL=")) {
                // Drops the key and the line's final character, such as a trailing carriage
                // return: "MSDK_URL=abc\r" gives "abc". Only an exact match with the test address
                // in the code switches the result to "test".
                String tempURL = temStr.substring(9, temStr.length() - 1);
                if (tempURL.equals("http://msdktest.qq.com")) {
                    retStr = "test";
                    break;
                }
            }
        }
        return retStr;
    }

    /**
     * Static setters called from native code; they only store the values in the static fields
     * below.
     */
    public static void set_WritePath(String awrite) {
        mWritePath = awrite;
    }

    private static String mZoneId;
    public static void set_zoneId(String zoneId) {
        mZoneId = zoneId;
    }

    private static int mPayType;
    private static String mPayBaoShi;
    private static String mPubModel;
    private static String mWritePath;

    /**
     * Stores the pay type and amount in static fields, then posts a PAY message to the main-thread
     * handler. mhandler is created in onCreate, so calling this earlier throws
     * NullPointerException.
     */
    public static void pay(int aType, String baoshiNum) {

        mPayType = aType;
        mPayBaoShi = baoshiNum;

        Message msg = new Message();
        msg.arg1 = Const.HandlerType.PAY;
        mhandler.sendMessage(msg);
        Log.d("MTC PAY", "start pay");
    }
    public void startPay(){
    }

    public static void TXSendToQQWithPhoto(int scene, String imgName) {
    }

    public static void TXSendToWeixinWithPhoto(int scene, String mediaTagName, String imgName) {
    }

    public static void TXSendToWeixinShare(String title, String desc, String mediaTagName) {
    }

    private void initBuglyinfo() {
        // Bugly's debug mode follows the build type.
        boolean isDebug = BuildConfig.DEBUG;

        CrashReport.UserStrategy customStrategy = new CrashReport.UserStrategy(getApplicationContext());
        // crashCallBack is an instance field initialised at construction, so it is already set
        // when onCreate runs this.
        customStrategy.setCrashHandleCallback(crashCallBack);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug,customStrategy);
    }

    /**
     * Counts only Wi-Fi and, where the platform defines it, Ethernet as connected. Mobile data
     * returns false, as do a missing ConnectivityManager and no active network.
     */
    private boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                // TYPE_ETHERNET is read by reflection. If the field doesn't exist, the
                // NoSuchFieldException is ignored and only Wi-Fi counts.
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            } catch (final NoSuchFieldException nsfe) {
            }catch (final IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            return networkInfo != null && networkTypes.contains(networkInfo.getType());
        }
        return false;
    }


    /**
     * Called by Bugly when it handles a crash. The returned map is attached as extra data, and
     * returning null attaches nothing.
     */
    CrashReport.CrashHandleCallback crashCallBack = new CrashReport.CrashHandleCallback() {
        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType,
                String errorType, String errorMessage, String errorStack) {
            Map<String, String> tMap = null;
            // 类型6的crash不附加自定义信息
            if (crashType != CrashReport.CrashHandleCallback.CRASHTYPE_COCOS2DX_LUA) {
                // 设置自定义扩展信息
                tMap = new HashMap<String, String>();
                // The runtime info string is fetched from Platform at crash time, so it reflects
                // the state at the moment of the crash.
                tMap.put("crashInfo", Platform.getRunTimeInfo());

            }
            return tMap;
        }
    };

    /**
     * Each download method is a static wrapper that passes currentActivity as the context to
     * LebianApi, so each one needs onCreate to have run.
     */
    public static long getTotalSize()
    {
        return LebianApi.getTotalSize(currentActivity);
    }

    public static long getCurrentDlSize()
    {
        return LebianApi.getCurrentDlSize(currentActivity);
    }

    public static boolean isDownloadFinished()
    {
        return LebianApi.isDownloadFinished(currentActivity);
    }

    public static boolean isSmallPkg()
    {
        return LebianApi.isSmallPkg(currentActivity);
    }

    public static void openDownload()
    {
        LebianApi.openDownload(currentActivity);
    }

    public static void closeDownload()
    {
        LebianApi.closeDownload(currentActivity);
    }

    public static void twiceLoad()
    {
        LebianApi.twiceLoad(currentActivity);
    }

    public String getHostIpAddress()
    {
        // The code treats the lowest byte of the int as the first octet and reads upward. For
        // example, 0x0100A8C0 gives 192.168.0.1.
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        // Concatenation is evaluated left to right, so each >>>= shifts before the next octet is
        // masked. The unsigned shift stops the sign bit from spreading when the top octet is 128
        // or more.
        String ipStr
                = (ip & 0xFF)
                + "." + ((ip >>>= 8) & 0xFF)
                + "." + ((ip >>>= 8) & 0xFF)
                + "." + ((ip >>>= 8) & 0xFF);

        return ipStr;
    }

    public static String getMacAddress()
    {
        // Stays empty if the Wi-Fi manager, its connection info or the MAC address is null.
        String macStr = "";
        WifiManager wifiMgr = (WifiManager) currentActivity.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (null != wifiInfo) {
                if (null != wifiInfo.getMacAddress()) {
                    macStr = wifiInfo.getMacAddress();
                }
            }
        }
        return macStr;
    }


    /**
     * Opens the URL on the UI thread with whatever app handles ACTION_VIEW, and does nothing
     * before the first onCreate. openUrl further down hands the URL to the SDK instead.
     */
    public static void openURL(String url) {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    currentActivity.startActivity(intent);
                }
            });
        }
    }

    // 获取本地IP
    public static String getLocalIpAddress() {
        // Static route that lets native code reach the instance method getHostIpAddress.
        return currentActivity.getHostIpAddress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key never reaches super.onKeyDown. An exit confirmation dialog is shown
        // instead, and false is returned.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    switch (which) {
                        // Only the confirm button finishes the activity and ends the process.
                        // Cancel just closes the dialog.
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            System.exit(0);
                            break;
                        default:
                            break;
                    }
                }
            };

            // One listener serves both buttons and tells them apart by the which argument.
            AlertDialog exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.setTitle("系统提示");
            exitDialog.setMessage("确定要退出吗？");
            exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
            exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消", listener);
            // 显示对话框
            exitDialog.show();
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Unlike the back-key dialog, this only finishes the activity and leaves the process running;
     * it does nothing before onCreate.
     */
    public static void exitGame() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * Build settings read from native code; nativeIsLandScape picks the requested orientation in
     * onCreate.
     */
    private static native int nativePublishType();
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    /**
     * The switch has only a default branch, so this returns true for every publish type. The
     * native value is read twice, once just for the log. Every SDK-facing method and lifecycle
     * forwarder below checks this first.
     */
    protected boolean isGiantSdk() {
        Log.d("giantsdk", "isGiantSdk nativePublishType:" + nativePublishType());
        switch (nativePublishType()) {
            default:
                return true;
        }
    }

    /**
     * Copies its arguments into finals for the runnable. On the UI thread, the runnable registers
     * mListener as the SDK's result listener together with the game ID and name.
     */
    public static void initQuadaNia(String appName,String gameId) {
        Log.d("giantsdk", "initQuadaNia gameId:" + gameId + " appName:" + appName);
        if (currentActivity.isGiantSdk()) {
            Log.d("giantsdk", "initQuadaNia_gameId:" + gameId + " appName:" + appName);
            final String thisappName = appName;
            final String thisgameId = gameId;
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Log.d("giantsdk", "initQuadaNia_gameId_init");
                        IZTLibBase.getInstance().initQuadaNia(thisgameId, thisappName, true,
                                currentActivity.mListener);
                    }
                }
            });
        }
    }
    /**
     * mListener also calls this after an account-switch logout, with autologin false.
     */
    public static void loginQuadaNia(boolean autologin) {
        Log.d("giantsdk", "loginQuadaNia autoLogin:" + autologin);
        if (currentActivity.isGiantSdk()) {
            final boolean thisautologin = autologin;
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        // The game ID and name are fixed here, not taken from the earlier
                        // initQuadaNia call.
                        IZTLibBase.getInstance().loginQuadaNia("5242","新征途手游", thisautologin);
                    }
                }
            });
        }
    }

    /**
     * The SDK reports the outcome back through mListener.
     */
    public static void switchAccountQuadaNia() {
        Log.d("giantsdk", "switchAccountQuadaNia");
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().switchAccountQuadaNia();
                    }
                }
            });
        }
    }

    /**
     * Opens the SDK user center only when the SDK reports that it has one; otherwise nothing
     * happens.
     */
    public static void userCenterQuadaNia() {
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        if (IZTLibBase.getInstance().isHasCenterQuadaNia()) {
                            IZTLibBase.getInstance().enterCenterQuadaNia();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread, unlike the UI calls above, and returns false when there is no
     * SDK instance.
     */
    public static boolean isHasUserCenter() {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasCenterQuadaNia();
            }
        }

        return false;
    }

    /**
     * isCollectBasedata is an int flag from native code: exactly 1 maps to true and any other
     * value to false. mListener also calls this after SDK init succeeds.
     */
    public static void onGAEvent(String gameId, String eventType, String eventdata,
            int policyType, int isCollectBasedata) {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                boolean isCollect = false;
                if (isCollectBasedata == 1) {
                    isCollect = true;
                }
                IZTLibBase.getInstance().onGAEvent(gameId, eventType, eventdata, policyType, isCollect);
            }
        }
    }

    public static boolean isHasSwitchAccount() {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasSwitchAccountQuadaNia();
            }
        }
        return false;
    }

    /**
     * Reports logged in when isGiantSdk is false; otherwise asks the SDK instance directly.
     */
    public static boolean isLogined() {
        if (currentActivity.isGiantSdk()) {
            return IZTLibBase.getInstance().isLogined();
        }
        return true;
    }

    /**
     * Copies its arguments into finals. On the UI thread it sends the role data plus a map holding
     * createtime as a decimal string under the key login_ok_create_roletime.
     */
    public static void countLoginOkQuadaNia(String roleId, String roleName,
            String roleLevel, String zoneId, String zoneName,
            int createtime) {
        if (currentActivity.isGiantSdk()) {
            final String thisroleId = roleId;
            final String thisroleName = roleName;
            final String thisroleLevel = roleLevel;
            final String thiszoneId = zoneId;
            final String thiszoneName = zoneName;
            final int thisCreatetime = createtime;

            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("login_ok_create_roletime",
                                Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().loginOkQuadaNia(thisroleId,
                                thisroleName, thisroleLevel, thiszoneId,
                                thiszoneName, map);
                    }
                }
            });
        }

    }

    /**
     * Follows the same pattern and map key as countLoginOkQuadaNia, but reports role creation.
     */
    public static void countCreateRoleQuadaNia(String roleId, String roleName,
            String roleLevel, String zoneId, String zoneName,
            int createtime) {
        if (currentActivity.isGiantSdk()) {
            final String thisroleId = roleId;
            final String thisroleName = roleName;
            final String thisroleLevel = roleLevel;
            final String thiszoneId = zoneId;
            final String thiszoneName = zoneName;
            final int thisCreatetime = createtime;
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("login_ok_create_roletime",
                                Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().createRoleQuadaNia(thisroleId,
                                thisroleName, thisroleLevel, thiszoneId,
                                thiszoneName, map);
                    }
                }
            });
        }
    }

    /**
     * The argument order differs from the two methods above: level comes after the zone fields and
     * is passed to the SDK in that position.
     */
    public static void countRoleLevelUpQuadaNia(String roleId, String roleName,
            String zoneId, String zoneName, String level,
            int createtime) {
        if (currentActivity.isGiantSdk()) {
            final String thisroleId = roleId;
            final String thisroleName = roleName;
            final String thiszoneId = zoneId;
            final String thiszoneName = zoneName;
            final String thislevel = level;
            final int thisCreatetime = createtime;
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("login_ok_create_roletime",
                                Integer.toString(thisCreatetime));
                        IZTLibBase.getInstance().roleLevelUpQuadaNia(thisroleId,
                                thisroleName, thiszoneId, thiszoneName,
                                thislevel, map);
                    }
                }
            });
        }
    }

    /**
     * Checked on the calling thread; returns false without an SDK instance.
     */
    public static boolean isHasRealNameAuth() {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance() != null) {
                return IZTLibBase.getInstance().isHasRealNameAuth();
            }
        }
        return false;
    }

    public static void realNameAuth() {
        if (currentActivity.isGiantSdk()) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IZTLibBase.getInstance() != null) {
                        IZTLibBase.getInstance().realNameAuth();
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        Log.i(this.getClass().getSimpleName(), "onDestroy");
        // The SDK is torn down and its instance deleted before super.onDestroy, and the wake lock
        // is released last.
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().destroyQuadaNia();
            IZTLibBase.delInstance();
        }
        super.onDestroy();
        releaseWakeLock();
    }

    @Override
    protected void onResume() {
        // onResume, onStart, onStop, onPause and onRestart all tell the SDK before calling the
        // superclass. The overrides from onConfigurationChanged onward call super first.
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onResumeQuadaNia();
        }
        super.onResume();
        // AndroidDeviceState is paused and resumed together with the activity.
        AndroidDeviceState.instance().onResume();
    }

    @Override
    protected void onStart() {

        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onStartQuadaNia();
        }
        super.onStart();
        try{
            // When the application's count from ZTBaseApplication is above zero, onStart replays
            // the superclass's onResume and a gained window focus directly. Any exception here is
            // swallowed so onStart still completes.
            if (ZTBaseApplication.getInstance().getAppCount() > 0) {
                super.onResume();
                super.onWindowFocusChanged(true);
            }
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onStop() {
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onStopQuadaNia();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onPauseQuadaNia();
        }
        super.onPause();
        AndroidDeviceState.instance().onPause();
        // Any held wake lock is dropped whenever the activity pauses.
        releaseWakeLock();
    }

    @Override
    protected void onRestart() {
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onRestartQuadaNia();
        }
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls super first, then passes the same arguments on to the SDK; the three forwarders
        // below follow the same order.
        super.onConfigurationChanged(newConfig);
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onConfigurationChangedQuadaNia(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isGiantSdk() && IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().onWindowFocusChangedQuadaNia(hasFocus);
        }
    }

    /**
     * The SDK's single result callback: what selects the operation and errcode gives its outcome.
     * Handled results pass a JSON string, or nothing, to a native function.
     */
    private IZTListener mListener = new IZTListener() {
        public void onFinished(int what, int errcode, JSONObject json_obj) {
            Log.d("giant", String.valueOf(what) + "####" + errcode + "####" + json_obj + "####" + 8);
            switch (what) {
                case 1: { // 登录
                    if (errcode == 0) {
                        Log.d("login_json", json_obj.toString());
                        try {
                            // accid, sign and entity are read only to make sure they exist. If one
                            // is missing, the getter throws JSONException and loginSuccess is
                            // skipped. filterNull then turns JSON nulls into empty strings before
                            // the whole object goes to native code.
                            String accid = json_obj.getString("accid");
                            String sign = json_obj.getString("sign");
                            JSONObject entity = json_obj.getJSONObject("entity");
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            loginSuccess(jData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (2 == errcode) {
                        // errcode 2 goes through the same presence checks but ends in
                        // loginFailure. Any other errcode passes the unfiltered JSON straight to
                        // loginFailure.
                        try {
                            String accid = json_obj.getString("accid");
                            String sign = json_obj.getString("sign");
                            JSONObject entity = json_obj.getJSONObject("entity");
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            loginFailure(jData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        loginFailure(json_obj.toString());
                    }
                }
                break;

                case 3: { // 支付
                    if (errcode == 0) {
                        Log.i("AppActivity", "paySuccess");
                    }
                }
                break;

                case 4: { // 退出
                    // Finishes the activity without ending the process.
                    AppActivity.this.finish();
                }
                break;
                case 7: { // 切换账号登出
                    // The native side learns of the logout first, then the SDK login is shown
                    // again without auto-login.
                    loginout();
                    loginQuadaNia(false);
                }
                break;
                case 8: { // 初始化
                    if (errcode == 0) {
                        // The native init flag is set on the UI thread; the failure branch does
                        // the same for setUnInit.
                        currentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setHasInit();
                            }
                        });
                        Log.i("AppActivity", "InitSuccess");

                        if (IZTLibBase.getInstance() != null) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Asks the SDK to show its permission view for the listed permission
                            // codes.
                            map.put("permissions", "201,202,205,208");
                            Log.i("AppActivity", "IZTLibBase.getInstance().callFunction");
                            IZTLibBase.getInstance().callFunction("showPermissionView", map);
                        }
                        if (currentActivity != null) {
                            // Calls the static onGAEvent through the instance reference; the final
                            // 0 maps to isCollect false.
                            currentActivity.onGAEvent("5242", "1",
                                    "", 0, 0);
                        }

                    } else {
                        currentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setUnInit();
                            }
                        });
                    }
                }
                break;
                case 34: { // 实名认证信息
                    if (errcode == 0) {
                        try {

                            // Results are filtered the same way as successful logins before
                            // reaching realNameAuthInfo.
                            filterNull(json_obj);
                            String jData = json_obj.toString();
                            realNameAuthInfo(jData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks into the native game. The ones taking a string receive the JSON text built in
     * mListener.
     */
    private static native void loginFailure(String jsonData);
    private static native void loginSuccess(String jsonData);
    private static native void loginout();
    private static native void realNameAuthInfo(String jsonData);
    private static native void setHasInit();
    private static native void setUnInit();

    /**
     * Replaces JSON null values with empty strings in place, recursing into nested objects but not
     * into arrays. For example, {"a":null,"b":{"c":null}} becomes {"a":"","b":{"c":""}}.
     */
    public static void filterNull(JSONObject jsonObj) throws JSONException {
        Iterator<String> it = jsonObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = jsonObj.get(key);
            if (obj instanceof JSONObject) {
                filterNull((JSONObject) obj);
            }
            if (obj == null || obj == JSONObject.NULL) {
                jsonObj.put(key, "");
            }
        }
    }

    /**
     * Passes the avatar ID with type "ZT" to the SDK's funLogin on the calling thread.
     */
    public static void openCommunity(String faceId) {
        if (currentActivity.isGiantSdk()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "ZT");
            map.put("avatarid", faceId);
            IZTLibBase.getInstance().funLogin(map);
        }
    }

    /**
     * Unlike openURL, this opens the URL through the SDK's openBaseWeb and runs on the calling
     * thread.
     */
    public static void openUrl(String url) {
        if (currentActivity.isGiantSdk()) {
            IZTLibBase.getInstance().openBaseWeb(url);
        }
    }

    /**
     * Joins only when the SDK reports a configured group; otherwise it logs an error.
     */
    public static void joinQQGroup() {
        if (currentActivity.isGiantSdk()) {
            if (IZTLibBase.getInstance().isHasJoinQQGroup()) {
                IZTLibBase.getInstance().joinQQGroup();
            } else {
                Log.e("joinQQGroup", "没有拿到后台配置的qq群 key");
            }
        }
    }

    /*-------------------------------------------------------------------------------
     安全区域全面屏代码
     -------------------------------------------------------------------------------*/
    private static float m_safeArea = 0;

    /**
     * m_safeArea is the usable width divided by the screen height, from whichever probe in
     * initSafeArea set it; 0 means none did.
     */
    public float getSafeArea() { return m_safeArea; }

    private void initSafeArea() {
        // The real metrics, which include system-bar areas, are the basis for every probe below.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);      // 获取屏幕分辨率
        Log.i("AppActivity", "SafeArea Screen " + metric.widthPixels + "x" + metric.heightPixels + "  density:" +  metric.density);

        // 尝试用Android Pie提供的方案
        try {
            ClassLoader classLoader = getClassLoader();

            // 设置刘海区域显示隐藏的模式（全面屏区域延申到刘海区域）
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Class<?> clsLayoutParams = lp.getClass();
            // Setting the cutout mode to short edges lets the window extend into the cutout area.
            // On API levels without these fields, getField throws and the vendor probes run
            // instead.
            Field fieldLayoutInDisplayCutoutMode = clsLayoutParams.getField("layoutInDisplayCutoutMode");
            Field fieldConstant = clsLayoutParams.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            fieldLayoutInDisplayCutoutMode.set(lp, fieldConstant.get(null));

            // 添加窗口安全区域变更事件监听器
            Class<?> OnApplyWindowInsetsListener = null;
            // The listener interface is found among View's public nested classes by its simple
            // name rather than referenced directly.
            Class<?>[] list = View.class.getClasses();
            for (int i = 0; i < list.length; i++) {
                if (list[i].getSimpleName().equals("OnApplyWindowInsetsListener")) {
                    OnApplyWindowInsetsListener = list[i];
                }
            }
            if (OnApplyWindowInsetsListener == null) {
                throw new ClassNotFoundException("android.view.View.OnApplyWindowInsetsListener");
            }

            // The proxy handles the listener's callback, whose second argument is the window
            // insets: it recomputes the safe area and returns the insets unchanged.
            InvocationHandler onApplyWindowInsetsListener = new InvocationHandler(){
                @Override
                public Object invoke(Object proxy, Method method,
                                     Object[] args) throws Throwable {
                    initSafeAreaAndroidP(metric, args[1]);
                    return args[1];
                }
            };
            Class<?>[] classes = new Class<?>[]{OnApplyWindowInsetsListener};
            Object listener = Proxy.newProxyInstance(classLoader, classes, onApplyWindowInsetsListener);
            View decorView = getWindow().getDecorView();

            Method setOnApplyWindowInsetsListener = decorView.getClass().getMethod("setOnApplyWindowInsetsListener", new Class[]{OnApplyWindowInsetsListener});
            setOnApplyWindowInsetsListener.invoke(decorView, listener);

            // The listener fires on inset dispatches; this call computes from the insets available
            // now. A null result before the view is attached is ignored by initSafeAreaAndroidP.
            Method getRootWindowInsets = decorView.getClass().getMethod("getRootWindowInsets", new Class[]{});
            Object rootWindowInsets = getRootWindowInsets.invoke(decorView);
            initSafeAreaAndroidP(metric, rootWindowInsets);
        }
        // 如果Android Pie提供的方案不可用（API_LEVEL<28，或者获取信息失败），则尝试下列不同手机的方案
        catch (Exception e) {
            Log.i("AppActivity", "SafeArea failed to init with android pie", e);
            // Reset, then the vendor probes run in order and the first to return true wins. The
            // Huawei and Vivo probes return true once their vendor calls succeed, notch or not, so
            // the later probes are skipped and the value can stay 0.
            m_safeArea = 0.0f;

            if (initSafeAreaHW(metric)) {
                Log.i("AppActivity", "SafeArea Huawei " + m_safeArea);
            } else if (initSafeAreaOPPO(metric)) {
                Log.i("AppActivity", "SafeArea OPPO " + m_safeArea);
            } else if (initSafeAreaVivo(metric)) {
                Log.i("AppActivity", "SafeArea Vivo " + m_safeArea);
            } else if (initSafeAreaXiaomi(metric)) {
                Log.i("AppActivity", "SafeArea Xiaomi " + m_safeArea);
            } else {
                Log.i("AppActivity", "SafeArea Unknown");
            }
        }
    }

    // android pie的全面屏适配
    private void initSafeAreaAndroidP(DisplayMetrics metric, Object insets) {
        // Reads the cutout's safe insets by reflection. With no cutout, or on any failure,
        // m_safeArea is left as it was.
        if (insets != null) {
            try {
                Method getDisplayCutout = insets.getClass().getMethod("getDisplayCutout",new Class[]{});
                Object cutout = getDisplayCutout.invoke(insets);
                if (cutout != null) {
                    Method getSafeInsetLeft = cutout.getClass().getMethod("getSafeInsetLeft",new Class[]{});
                    Method getSafeInsetRight = cutout.getClass().getMethod("getSafeInsetRight",new Class[]{});
                    Method getSafeInsetTop = cutout.getClass().getMethod("getSafeInsetTop",new Class[]{});
                    Method getSafeInsetBottom = cutout.getClass().getMethod("getSafeInsetBottom",new Class[]{});
                    int l = (Integer)getSafeInsetLeft.invoke(cutout, new Object[0]);
                    int r = (Integer)getSafeInsetRight.invoke(cutout, new Object[0]);
                    int t = (Integer)getSafeInsetTop.invoke(cutout, new Object[0]);
                    int b = (Integer)getSafeInsetBottom.invoke(cutout, new Object[0]);
                    // The larger side inset is removed from both sides of the width. On 2340x1080
                    // with a left inset of 80 and a right inset of 0, this gives (2340 - 160) /
                    // 1080 ≈ 2.02. The vertical size is only logged.
                    int notchSizeX = Math.max(l, r);
                    int notchSizeY = Math.max(t, b);
                    m_safeArea =  (float)(metric.widthPixels - notchSizeX * 2) / (float)metric.heightPixels;
                    Log.i("AppActivity", "SafeArea Android Pie " + notchSizeX + "," + notchSizeY + "  " + m_safeArea);
                    return;
                }
            } catch (Exception e) {
                Log.i("AppActivity", "initSafeAreaAndroidP failed", e);
            }
        }
    }

    // 华为全面屏适配方式
    private boolean initSafeAreaHW(DisplayMetrics metric) {
        try {
            ClassLoader classLoader = getClassLoader();
            // If the vendor class fails to load or its methods fail, the probe returns false and
            // the next vendor is tried.
            Class<?> HuaweiNotchStrategy = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HuaweiNotchStrategy.getMethod("hasNotchInScreen");
            // hasNotchInScreen is called as a static method, so the object passed to invoke is
            // ignored.
            boolean hasNotch = (boolean)hasNotchInScreen.invoke(HuaweiNotchStrategy);
            if (hasNotch) {
                int isNotchSwitchOpen;
                try {
                    // The notch counts only while this setting reads 0. If reading the setting
                    // throws, the notch detected above is kept.
                    isNotchSwitchOpen =  Settings.Secure.getInt(getContentResolver(), "display_notch_status");
                    // if it is not in full screen mode, it is not really having a notch in screen.
                    if(hasNotch && isNotchSwitchOpen == 0){
                        hasNotch = true;
                    } else {
                        hasNotch = false;
                    }
                } catch (Exception e) {
                    Log.i("AppActivity", "SafeArea Huawei get notch status failed : " + e.toString());
                }
            }
            if (hasNotch) {
                Method getNotchSize = HuaweiNotchStrategy.getMethod("getNotchSize");
                int[] params = (int[]) getNotchSize.invoke(HuaweiNotchStrategy);
                int notchSizeX = params[0];
                int notchSizeY = params[1];
                Log.i("AppActivity", "SafeArea Huawei NotchSize : " + notchSizeX + "," + notchSizeY);
                // Only the second notch value is subtracted, and only once. A width of 2340,
                // second value 80 and height 1080 give (2340 - 80) / 1080 ≈ 2.09.
                m_safeArea = (float)(metric.widthPixels - notchSizeY) / (float)metric.heightPixels;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // vivo全面屏适配方式
    private boolean initSafeAreaVivo(DisplayMetrics metric) {
        final int VIVO_NOTCH = 0x00000020;    //是否有刘海屏
        try {
            ClassLoader classLoader = getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            // Probes the feature through a vendor system class; if that class is absent, the
            // exception makes the probe return false.
            boolean hasNotch = (boolean)isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);
            if (hasNotch) {
                float notchSize = 81.0f;
                // No size is queried; fixed amounts are subtracted. On 2340x1080 the result is
                // (2340 - 162 - 72) / 1080 = 1.95.
                m_safeArea = (float)(metric.widthPixels - notchSize * 2 - 72) / (float)metric.heightPixels;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // OPPO全面屏适配方式
    private boolean initSafeAreaOPPO(DisplayMetrics metric) {
        try {
            // Returns true only when this system feature is present, and subtracts a fixed 160 px.
            // A 2340x1080 screen gives 2180 / 1080 ≈ 2.02.
            boolean hasNotch = getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotch) {
                m_safeArea = (float)(metric.widthPixels - 160) / (float)metric.heightPixels;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // 小米全面屏适配方式
    private boolean initSafeAreaXiaomi(DisplayMetrics metric) {
        try {
            ClassLoader classLoader = getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the ro.miui.notch property through the hidden SystemProperties class with 0 as
            // the default; only the value 1 counts as a notch.
            boolean hasNotch = (int)getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
            if (hasNotch) {
                // The status bar height serves as the notch size and is removed from both sides:
                // 89 px on 2340x1080 gives (2340 - 178) / 1080 ≈ 2.0. If that dimension is
                // missing, the probe still returns true and m_safeArea stays 0.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int notchSize = getResources().getDimensionPixelSize(resourceId);
                    m_safeArea = (float)(metric.widthPixels - notchSize * 2) / (float)metric.heightPixels;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
