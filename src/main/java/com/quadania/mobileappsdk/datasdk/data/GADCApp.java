/*
 * Collects the host app's identity into the dataMap field: package name, version code and name,
 * install and last-update times, this SDK's version string and an optional manifest meta-data
 * value. build clears the map first, so each call returns only the current snapshot. getMetadata
 * is also usable on its own as a static helper.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.text.SimpleDateFormat;

public class GADCApp extends GADCIData {
    //应用信息
    public static final String SDK_VERSION_NAME = "2.3.2.9";

    public GADCApp(Context context) {
        super(context);
    }

    /**
     * If the package lookup fails, the error is logged and the version and time keys are left out;
     * sdk_version and b_sdk_version are still added.
     */
    @Override
    public GADCHashMap build() {
        dataMap.clear();
        try {
            dataMap.put("app_name", context.getPackageName());
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            dataMap.put("app_ver_code", packageInfo.versionCode + "");
            dataMap.put("app_ver_name", packageInfo.versionName);

            // Both times are epoch milliseconds. formatDate renders them in the device's default
            // time zone as a 14-digit year-to-second string.
            dataMap.put("app_ver_update", formatDate(packageInfo.lastUpdateTime));
            dataMap.put("app_ins_update", formatDate(packageInfo.firstInstallTime));

        } catch (NameNotFoundException e) {
            GADCLog.e(e, "NameNotFoundException error");
        }
        dataMap.put("sdk_version", SDK_VERSION_NAME);
        try{
            // getMetadata returns null instead of throwing, so a missing meta-data entry passes
            // null to put.
            dataMap.put("b_sdk_version", getMetadata(context, "EVVENIA_VERSIONCODE"));
        }catch (Throwable e){
            // nothing to do
        }
        return dataMap;
    }

    private String formatDate(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }
    /**
     * Returns the meta-data value for param through toString, so an integer entry comes back as
     * decimal text. Returns null when there is no meta-data bundle, no such key, or any exception
     * during the lookup.
     */
    public static String getMetadata(android.content.Context context, String param){
        String metadata = null;
        try {
            // Without GET_META_DATA, app.metaData is not populated and the method would always
            // return null.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle b = app.metaData;

            if (null != b) {
                Object obj = b.get(param);
                if (null != obj) {
                    metadata = obj.toString();
                }
            }
        } catch (NameNotFoundException e) {
        } catch (Exception e) {
        }
        return metadata;
    }
}
