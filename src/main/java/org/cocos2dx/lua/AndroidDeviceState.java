/*
 * Reports device readings through static methods: network type, battery level, available and total
 * memory, notch detection and status-bar height. The static methods delegate to the single
 * instance the constructor stores in s_instance. Until that instance exists, the network, battery
 * and memory getters return 0, while the notch and status-bar methods read s_instance.m_app
 * directly and so need the constructor to have run first. Battery level is not polled. onResume
 * registers BatteryReceiver and caches the level it reports, and onPause unregisters it, leaving
 * the last value readable.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Method;

public class AndroidDeviceState {

  /**
   * These are the codes networkState returns: 0 for no connection or a failed query, 2 for Wi-Fi,
   * and 1 for any other connected network type.
   */
  public static final int NETWORK_UNKNOWN   = 0;
  public static final int NETWORK_WWAN      = 1;
  public static final int NETWORK_WIFI      = 2;

  public static final int VIVO_NOTCH        = 0x20;
  public static final int VIVO_FILLET       = 0x08;

  private ActivityManager m_activityManager = null;
  private AppActivity m_app = null;
  protected BatteryReceiver batteryReceiver = null;

  public AndroidDeviceState(AppActivity a) {
    m_app = a;
    // Each new instance replaces s_instance, so the static getters follow whichever activity built
    // one last.
    s_instance = this;

    m_activityManager = (ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE);
  }

  public static int networkState()
  {
    int stat = 0;
    if ( s_instance != null )
      stat = s_instance._networkState();
    return stat;
  }

  public static float batteryLevel()
  {
    float stat = 0;
    if ( s_instance != null )
      stat = s_instance._batteryLevel();
    return stat;
  }

  public static long availableMemory()
  {
    long stat = 0;
    if ( s_instance != null )
      stat = s_instance._availableMemory();
    return stat;
  }

  /**
   * availMem is in bytes. The method returns 0 if the manager is missing or the query throws, and
   * _totalMemory follows the same pattern for totalMem.
   */
  private long _availableMemory()
  {
    long stat = 0;
    try {
      if (m_activityManager != null) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        m_activityManager.getMemoryInfo(mi);
        stat = mi.availMem;
      }
    } catch (Exception e) {
      Log.d("AndroidDeviceState", "get availableMemory failed", e);
    }

    return stat;
  }

  public static long totalMemory()
  {
    long stat = 0;
    if ( s_instance != null )
      stat = s_instance._totalMemory();
    return stat;
  }

  private long _totalMemory()
  {
    long stat = 0;
    try {
      if (m_activityManager != null) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        m_activityManager.getMemoryInfo(mi);

        stat = mi.totalMem;
      }
    } catch (Exception e) {
      Log.d("AndroidDeviceState", "get totalMemory failed", e);
    }

    return stat;
  }

  private int _networkState()
  {
    int stat = NETWORK_WWAN;
    try {
      ConnectivityManager mgr = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo net = mgr.getActiveNetworkInfo();
      // A network that is still connecting already counts as connected. A null active network or a
      // disconnected one gives NETWORK_UNKNOWN.
      if ( net == null || net.isConnectedOrConnecting() != true )
        stat = NETWORK_UNKNOWN;
      else
      {
        // Only TYPE_WIFI maps to NETWORK_WIFI. Mobile, ethernet or any other connected type falls
        // through to NETWORK_WWAN.
        if ( net.getType() == ConnectivityManager.TYPE_WIFI )
          stat = NETWORK_WIFI;
        else
          stat = NETWORK_WWAN;
      }
    } catch ( Exception e ) {
      stat = NETWORK_UNKNOWN;
      Log.d("AndroidDeviceState", "get network state failed", e);
    }
    return stat;
  }

  public void onResume()
  {
    // The receiver is created once and reused across resume and pause cycles, so its cached
    // batteryLevel survives an unregister.
    if (batteryReceiver == null) {
      batteryReceiver = new BatteryReceiver();
    }

    try {
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last battery
      // intent at once. Passing that intent to onReceive fills batteryLevel without waiting for
      // the next change.
      Intent it = m_app.registerReceiver(batteryReceiver, ifilter);
      if (it != null) {
        Log.d("AndroidDeviceState", "register battery receiver");
        batteryReceiver.onReceive(m_app, it);
      }
    } catch (Exception e) {
      Log.w("AndroidDeviceState", "register battery receiver failed", e);
    }
  }

  public void onPause()
  {
    if (batteryReceiver != null) {
      try {
        Log.d("AndroidDeviceState", "unregister battery receiver");
        // onPause should follow a matching onResume. Unregistering a receiver that isn't
        // registered throws IllegalArgumentException, which is caught and logged here.
        m_app.unregisterReceiver(batteryReceiver);
      } catch (Exception e) {
        Log.w("AndroidDeviceState", "unregister battery receiver failed", e);
      }
    }
  }

  private float _batteryLevel()
  {
    try {
      if (batteryReceiver != null) {
        // Returns the last cached fraction even while paused, or 0 if onResume has not yet created
        // the receiver.
        return batteryReceiver.batteryLevel;
      }
    } catch ( Exception e ) {
      Log.d("AndroidDeviceState", "get battery level failed", e);
    }

    return 0;
  }


	/*判断各厂商机型是否为刘海屏*/
	public static boolean hasNotchScreen() {
		// The probes run in this order and stop at the first true. Each probe returns false on any
		// failure, so a device without the probed API reads as having no notch.
		if(GetHuaweiHasNotch() || GetOppoHasNotch() || GetVivoHasNotch() || GetXiaomiHasNotch()) {
            Log.d("shipei", "shipei hasNotchScreen========true");
            return true;
			}else {
                Log.d("shipei", "shipei hasNotchScreen========false");
			    return false;
		}
	}

//获取是否有刘海屏
    public static boolean GetHuaweiHasNotch(){
        Context context=s_instance.m_app;
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is loaded by name through reflection, so the app runs without it. A
            // missing class or method, or a failed call, leaves ret false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return ret;
    }

    //读取系统属性的整数值
    public static int getSystemPropertiesInt(String key, int def) {
        int ret = def;
        try {
            // SystemProperties is a hidden platform class reached through reflection. Any failure
            // returns def unchanged.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            ret = (int) getInt.invoke(null, key, def);
        } catch (Exception e) {
        }
        return ret;
    }
    //判断是否有刘海屏
    public static boolean GetXiaomiHasNotch() {
        // Returns true only when the property reads exactly 1. An absent property yields the
        // default 0 and therefore false.
        return getSystemPropertiesInt("ro.miui.notch", 0) == 1 ? true : false;
    }
   //VIVO
    public static boolean GetVivoHasNotch() {
        Context context=s_instance.m_app;
        boolean ret = false;
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class FtFeature = classLoader.loadClass("android.util.FtFeature");
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
            } catch (Throwable e){
            }
        return ret;
    }
	//OPPO
    public static boolean GetOppoHasNotch(){
        Context context=s_instance.m_app;
        boolean ret = false;
        try {
            // This is a plain PackageManager feature check, so no reflection is needed. An
            // exception leaves the result false.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
        }
        return ret;
    }

    public static int GetStatusHeight(){
        Context context=s_instance.m_app;//获取状态栏的高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework has no such dimension, and the height then
        // stays 0. Otherwise the result is in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

  protected class BatteryReceiver extends BroadcastReceiver
  {
    public float batteryLevel = 0;

    @Override
    public void onReceive(Context context, Intent batteryIntent) {
      // A missing extra defaults to -1, which the guard below rejects, so the previous level is
      // kept.
      int level = batteryIntent.getIntExtra("level", -1);
      int scale = batteryIntent.getIntExtra("scale", -1);

      if (level >= 0 && scale > 0) {
        // The level is scaled to a fraction between 0 and 1. For example, level 45 with scale 100
        // gives 0.45, and the clamps keep an odd reading such as 110 of 100 at 1.0.
        float ret = (float)level / scale;
        if (ret > 1.0f)
          ret = 1.0f;
        if (ret < 0)
          ret = 0;
        batteryLevel = ret;
        Log.d("AndroidDeviceState", "battery level changed : " + batteryLevel);
      }
    }
  }

  /**
   * Package-private accessor for the current instance, which is null until the constructor runs.
   */
  static AndroidDeviceState instance() {
    return s_instance;
  }

  private static AndroidDeviceState s_instance = null;

}
