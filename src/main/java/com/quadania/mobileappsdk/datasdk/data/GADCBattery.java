/*
 * Reports battery state: charging flag, level, scale, temperature, technology and voltage. It
 * caches the state as JSON in GADCPreferences together with a refresh time. build serves the
 * cached map for five minutes after the last save. After that it reads the current sticky battery
 * broadcast and saves the new values with the current time.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCJson2Map;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.text.DecimalFormat;

public class GADCBattery extends GADCIData {
    //电池信息
    public GADCBattery(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();

        final long time = System.currentTimeMillis();

        try {
            // The cache is used while fewer than 300000 ms have passed. A clock set backwards
            // gives a negative difference and also reuses it. An empty cache or any error falls
            // through to a fresh read.
            long refreshTime = GADCPreferences.getRefreshTime(context);
            if (time - refreshTime < 5 * 60 * 1000) {
                String json = GADCPreferences.getBattery(context);
                if (!TextUtils.isEmpty(json)){
                    dataMap.putAll(GADCJson2Map.json2MapO(json));
                    return dataMap;
                }
            }
        } catch (Throwable e) {
        }
        try {

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without subscribing. When there is none, build returns null instead of a map.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus == null) {
                return null;
            }

            //是否正在充电
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Only BATTERY_STATUS_CHARGING counts as 1; a full battery on the charger reports 0.
            dataMap.put("is_charging", status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0);

            //当前电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            dataMap.put("bat_cur_level", level);

            //最大电量
            int levelfull = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            dataMap.put("bat_max_level", levelfull);

            //电池温度
            float temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10f;
            dataMap.put("bat_temp", temperature);

            //电池类型
            String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            dataMap.put("bat_type", technology);

            DecimalFormat df2 = new DecimalFormat("#.0");
            // Converts millivolts to volts with one decimal: 4123 becomes 4.123 and formats as
            // "4.1". Replacing the comma lets Float.valueOf parse text from locales that use a
            // comma separator. An error anywhere in this block returns the keys put so far without
            // saving.
            float voltage = Float.valueOf(df2.format(batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1000) / 1000f).replace(",", "."));
            dataMap.put("bat_volt", voltage);//当前电池电压
            if (dataMap.size() > 0) {
                GADCPreferences.saveRefreshTime(context, time);
                GADCPreferences.saveBattery(context,GADCMap2Json.mapO2Json(dataMap));
            }
        } catch (Throwable e) {
        }
        return dataMap;
    }
}
