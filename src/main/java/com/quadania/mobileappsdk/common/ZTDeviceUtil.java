package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.provider.Settings;

import com.quadania.mobileappsdk.sdk.Md5Util;

import java.util.UUID;

public class ZTDeviceUtil {
    /** A device id kept in the SDK's preferences: the Android id's MD5, or a random one. */
    public static String getDeviceUdid(Context context) {
        String udid = ZTSharedPrefs.getString(context, "device_udid");
        if (udid.length() == 0) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            udid = Md5Util.strMD5(androidId != null ? androidId : UUID.randomUUID().toString());
            ZTSharedPrefs.putPair(context, "device_udid", udid);
        }
        return udid;
    }
}
