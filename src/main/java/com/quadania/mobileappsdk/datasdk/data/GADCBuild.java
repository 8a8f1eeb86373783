/*
 * Collects device and OS build properties, the Android ID and the WebView user agent. When
 * config.gadc.is_gp is "1", build returns only os, a converted android_id and ua. Otherwise it
 * adds the full set of Build fields plus root, debuggable and emulator flags. Optional probes sit
 * in their own try blocks, so a failing lookup drops only its own key.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.NumericConvertUtils;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class GADCBuild extends GADCIData {

    //Build信息
    public GADCBuild(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        try {
            // An exception anywhere in this block falls through to the full collection without
            // clearing the map again. Any keys already put stay or are overwritten.
            String isGp = IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp");
            String android_id;
            if (!TextUtils.isEmpty(isGp) && "1".equals(isGp)) {
                dataMap.put("os", 2);//2)Android
                // Only this path converts android_id with NumericConvertUtils.getConvertStr; the
                // full path stores the raw value.
                android_id = getAndroidId();
                dataMap.put("android_id", NumericConvertUtils.getConvertStr(android_id));
                try{
                    String userAgent = "";
                    // getDefaultUserAgent exists from API 17. Below that, ua is an empty string,
                    // and if the call throws, the key is left out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    }
                    dataMap.put("ua", userAgent);
                }catch (Throwable t){
                    // nothing to do
                }
                return dataMap;
            }
        }catch (Exception e){// if exception ,ignore it.
        }

        dataMap.put("b_board", android.os.Build.BOARD);
        dataMap.put("os", 2);//2)Android
        dataMap.put("b_brand", android.os.Build.BRAND);
        dataMap.put("b_abi", android.os.Build.CPU_ABI);
        dataMap.put("b_abi2", android.os.Build.CPU_ABI2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Joins the ABIs with commas and cuts the final comma, giving for example
            // arm64-v8a,armeabi-v7a.
            String abis[] = android.os.Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            for (String abi :
                    abis) {
                sb.append(abi).append(",");
            }
            dataMap.put("b_sup_abis", sb.toString().substring(0,sb.toString().length()-1));
        }
        dataMap.put("b_device", android.os.Build.DEVICE);
        dataMap.put("b_display", android.os.Build.DISPLAY);
        dataMap.put("b_fingering", android.os.Build.FINGERPRINT);
        dataMap.put("b_hardware", android.os.Build.HARDWARE);
        dataMap.put("b_host", android.os.Build.HOST);
        dataMap.put("is_root", GADCRootUtil.isDeviceRooted() ? 1:0);
        dataMap.put("b_id", android.os.Build.ID);
        dataMap.put("b_manu", android.os.Build.MANUFACTURER);
        dataMap.put("b_model", android.os.Build.MODEL);
        dataMap.put("b_product", android.os.Build.PRODUCT);
        dataMap.put("b_radio", android.os.Build.getRadioVersion());
        dataMap.put("b_serial", android.os.Build.SERIAL);
        dataMap.put("b_tags", android.os.Build.TAGS);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // Build.TIME is epoch milliseconds, formatted in the default time zone.
        dataMap.put("b_time", formatter.format(android.os.Build.TIME));
        dataMap.put("android_id", getAndroidId());

        try{
            // Sets b_isdebug to 1 when the FLAG_DEBUGGABLE bit is set in the application flags,
            // else 0.
            if(null != context.getApplicationInfo())
                dataMap.put("b_isdebug", 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ? 1 : 0);
        }catch (Throwable t){
            // nothing to do
        }
        try{
            // IS_EMULATOR is read by reflection. If the field is missing or unreadable, the
            // isEmulator heuristic is used instead.
            Field fIsEmu=Build.class.getField("IS_EMULATOR");
            fIsEmu.setAccessible(true);
            boolean isEmu=fIsEmu.getBoolean(android.os.Build.class);
            dataMap.put("b_isemulator",isEmu?1:0);
        }catch (Throwable e){
            try{
                dataMap.put("b_isemulator", isEmulator() ? 1 : 0);
            }catch (Throwable t){
                // nothing to do
            }
        }

        // SDK_INT is stored as a decimal string, for example "28".
        dataMap.put("b_version_os", "" + Build.VERSION.SDK_INT);
        dataMap.put("b_type", android.os.Build.TYPE);
        String userAgent = "";
        try{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
            dataMap.put("ua", userAgent);
        }catch (Throwable t){
            // nothing to do ;
        }

        return dataMap;
    }

    /**
     * Returns "" if the settings lookup throws.
     */
    private String getAndroidId() {
        String deviceID = "";
        try {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            //nothing to do
        }
        return deviceID;
    }

    /**
     * Returns true when any one heuristic matches: a fingerprint that starts with generic or
     * contains vbox or test-keys, a known emulator model, manufacturer or product, a serial of
     * unknown or android, a generic brand and device pair, or an operator named android. A null
     * telephony service makes it throw, which the caller catches.
     */
    private boolean isEmulator() {
        return ((Build.FINGERPRINT.startsWith("generic"))
                || (Build.FINGERPRINT.toLowerCase().contains("vbox"))
                || (Build.FINGERPRINT.toLowerCase().contains("test-keys"))
                || (Build.MODEL.contains("google_sdk"))
                || (Build.MODEL.contains("Emulator"))
                || (Build.MODEL.equalsIgnoreCase("unknown"))
                || (Build.SERIAL.equalsIgnoreCase("unknown"))
                || (Build.SERIAL.equalsIgnoreCase("android"))
                || (Build.MODEL.contains("Android SDK built for x86"))
                || (Build.MANUFACTURER.contains("Genymotion"))
                || ((Build.BRAND.startsWith("generic")) && (Build.DEVICE.startsWith("generic")))
                || (Build.PRODUCT.equalsIgnoreCase("google_sdk"))
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName().toLowerCase().equals("android"));
    }
}
