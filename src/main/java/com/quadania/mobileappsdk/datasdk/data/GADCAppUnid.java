/*
 * Produces and persists per-install identifiers: an app unique id built from a MAC or IMEI plus a
 * timestamp, a random install id (getGAID) and the MAC address. handleStorageAppUnid, getGAID and
 * getMac follow one pattern over GADCPreferences. They read the copy that needs
 * WRITE_EXTERNAL_STORAGE when that permission is held, then fall back to the internal copy. When
 * both are empty they generate a value and write it to every store the permission allows.
 * getAppUnid calls getMac, so generating an app id also caches the MAC.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.NumericConvertUtils;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GADCAppUnid {

    /**
     * @brief 处理AppUnid
     */
    public static String handleStorageAppUnid(Context context) {
        String appUnid = "";
        boolean cardEnable = false;
        int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有权限
            appUnid = GADCPreferences.getAppUnid(context);
            cardEnable = true;
        }
        if (TextUtils.isEmpty(appUnid)) {// 没有值
            appUnid = GADCPreferences.getAppUnidInternal(context);
            cardEnable = false;
        }

        if (TextUtils.isEmpty(appUnid)) {
            // A new id is made only when neither store has one. It is always saved internally, and
            // saved to the permission-gated store only when the permission is held.
            appUnid = getAppUnid(context);
            if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有读取权限
                GADCPreferences.saveAppUnid(context, appUnid);
            }
            GADCPreferences.saveAppUnidInternal(context, appUnid);
        } else {// 有值
            if (!cardEnable) {// 从内部存储直接获取的
                if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有读取权限
                    GADCPreferences.saveAppUnid(context, appUnid);
                }
            }
        }
        return appUnid;
    }

    /**
     * Prefixes a base-32 timestamp with a marker and a source. The source is "2" plus the MAC
     * without colons, "3" plus the IMEI, or "2" plus a fixed string when neither is usable. The
     * whole string is then reversed and its first 15 characters rearranged.
     */
    public static String getAppUnid(Context context) {
        String mac;
        String imei;
        mac = getMac(context);
        imei = imei(context);
        try{
            // When config.gadc.is_gp is "1", both raw values pass through
            // NumericConvertUtils.getConvertStr first. Any exception here leaves them unchanged.
            String isGoogle = IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp");
            if (!TextUtils.isEmpty(isGoogle) && "1".equals(isGoogle)){
                mac=NumericConvertUtils.getConvertStr(mac);
                imei=NumericConvertUtils.getConvertStr(imei);
            }
        }catch (Exception e){//if exception ,ignore it
        }

        // The 19-digit timestamp is larger than a long can hold, hence the BigInteger. baseString
        // then writes it in base 32 with digits 0-9 and A-V; for example 100 is 3 × 32 + 4, which
        // gives "34".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSSS");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String dateStr = formatter.format(date);
        dateStr = baseString(new BigInteger(dateStr), 32);
        String encryptStr;
        try {
            if (TextUtils.isEmpty(mac)) {
                // An IMEI of fifteen zeros counts as unavailable, like an empty one.
                if (TextUtils.isEmpty(imei) || "000000000000000".equals(imei)) {
                    mac = "7abb1499522e";
                    dateStr = mac + dateStr;
                    encryptStr = "2" + dateStr;
                    encryptStr = reverseString(encryptStr);
                } else {
                    encryptStr = "3" + imei;
                    dateStr = encryptStr + dateStr;
                    encryptStr = reverseString(dateStr);
                }
            } else {
                mac = mac.replaceAll(":", "");
                encryptStr = "2" + mac;
                dateStr = encryptStr + dateStr;
                encryptStr = reverseString(dateStr);
            }
            // Moves characters 4 to 14 in front of the first four. A reversed string
            // abcdefghijklmnopq becomes efghijklmnoabcdpq; strings of 15 or fewer characters stay
            // as reversed.
            if (encryptStr.length() > 15) {
                encryptStr = encryptStr.substring(4, 4 + 11) + encryptStr.substring(0, 4) + encryptStr.substring(4 + 11);
            }
        } catch (Exception e) {
            // Any exception above falls back to the fixed-string form, so a value is still
            // returned.
            mac = "7abb1499522e";
            dateStr = mac + dateStr;
            encryptStr = "2" + dateStr;
            encryptStr = reverseString(encryptStr);
            if (encryptStr.length() > 15) {
                encryptStr = encryptStr.substring(4, 4 + 11) + encryptStr.substring(0, 4) + encryptStr.substring(4 + 11);
            }
        }
        return encryptStr;
    }

    /**
     * Records each interface's hardware address by name. If a wlan0 interface exists, only it is
     * considered. Otherwise the first entry in HashMap iteration order with a non-null address is
     * used. Bytes become uppercase hex pairs joined by colons, so 0x0A, 0x1B gives 0A:1B. Returns
     * "" when nothing qualifies or anything throws.
     */
    private static String mac() {
        String macSerial = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            HashMap<String, byte[]> macByName = new HashMap<>();
            boolean iswlan0=false;

            for (NetworkInterface nif : all) {
                String name = nif.getName();
                if(name.equalsIgnoreCase("wlan0")){
                    iswlan0=true;
                }
                byte[] macBytes = nif.getHardwareAddress();
                macByName.put(name, macBytes);
            }


            for (Map.Entry<String, byte[]> entry : macByName.entrySet()) {
                String name=entry.getKey();
                byte[] macBytes = entry.getValue();
                if((iswlan0&&!name.equalsIgnoreCase("wlan0"))||null == macBytes) {
                    continue;
                }
                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    macText.append(String.format("%02X:", b));
                }
                // Removes the trailing colon left by the loop. An empty address array yields "".
                if (macText.length() > 0) {
                    macText.deleteCharAt(macText.length() - 1);
                }
                return macText.toString();
            }

        } catch (Throwable ex) {
        }
        return macSerial;
    }

    /**
     * getImei is looked up by reflection; where the method does not exist, getMethod throws. Any
     * failure, including a null telephony service or a non-String result, returns "".
     */
    public static String imei(final Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            Class<? extends TelephonyManager> clazz = tManager.getClass();
            Method getImei = clazz.getMethod("getImei");
            getImei.setAccessible(true);
            Object result = getImei.invoke(tManager);

            if (result instanceof String) {
                deviceId = (String) result;
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    /**
     * Reverses by recursively swapping halves. "abcd" becomes reverse("cd") + reverse("ab") =
     * "dcba"; length 0 or 1 is returned as is.
     */
    private static String reverseString(String str) {
        int max = str.length();
        if (max > 1) {
            int half = max / 2;
            String str1 = str.substring(0, half);
            String str2 = str.substring(half, max);
            str = reverseString(str2) + reverseString(str1);
        }
        return str;
    }

    private static String baseString(int num, int base) {
        String digit = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (num == 0) {
            return "";
        } else {
            int temp = num / base;
            return baseString(temp, base) + digit.charAt(num % base);
        }
    }

    /**
     * Recursion stops at zero without emitting a digit, so the most significant digit comes first
     * and zero yields "". base must not exceed 36, the length of the digit table.
     */
    private static String baseString(BigInteger num, int base) {
        String digit = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (num.signum() == 0) {
            return "";
        } else {
            BigInteger baseBI = BigInteger.valueOf(base);
            BigInteger temp = num.divide(baseBI);
            return baseString(temp, base) + digit.charAt(num.mod(baseBI).shortValue());
        }
    }

    /**
     * Same lookup order as handleStorageAppUnid, but a stored value longer than 64 characters is
     * discarded and regenerated as a 36-character random UUID.
     */
    public static String getGAID(Context context) {
        String id = "";
        boolean isSaveGAIDCard = false;

        int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有权限
            id = GADCPreferences.getConfigGAID(context);
            isSaveGAIDCard = true;
        }
        if (TextUtils.isEmpty(id)) {
            isSaveGAIDCard = false;
            id = GADCPreferences.getConfigGAIDInternal(context);
        }

        if (!TextUtils.isEmpty(id) && id.length() > 64) {// 判断长度是否合法
            id = "";
        }

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();// install id
            if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有权限
                GADCPreferences.saveConfigGAID(context, id);
            }
            GADCPreferences.saveConfigGAIDInternal(context, id);
        } else {// 有值
            if (!isSaveGAIDCard) {// 内部存储下获取，需要保存到sdcard
                if (writePermission == PackageManager.PERMISSION_GRANTED) {
                    GADCPreferences.saveConfigGAID(context, id);
                }
            }
        }
        return id;
    }

    /**
     * Same pattern with mac() as the generator. An empty result from mac() is still passed to both
     * save calls.
     */
    public static String getMac(Context context) {
        String mac = "";
        boolean isSaveMacCard = false;

        int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有权限
            mac = GADCPreferences.getConfigMac(context);
            isSaveMacCard = true;
        }
        if (TextUtils.isEmpty(mac)) {
            isSaveMacCard = false;
            mac = GADCPreferences.getConfigMacInternal(context);
        }

        if (TextUtils.isEmpty(mac)) {
            mac = mac();
            if (writePermission == PackageManager.PERMISSION_GRANTED) {// 有权限
                GADCPreferences.saveConfigMac(context, mac);
            }
            GADCPreferences.saveConfigMacInternal(context, mac);
        } else {// 取得了有效信息
            if (!isSaveMacCard) {// 内部存储下获取，需要保存到sdcard
                if (writePermission == PackageManager.PERMISSION_GRANTED) {
                    GADCPreferences.saveConfigMac(context, mac);
                }
            }
        }
        return mac;
    }
}
