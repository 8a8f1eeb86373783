/*
 * Keeps the SDK's collected ids and cached values in two stores: one private SharedPreferences
 * file, and plain UTF-8 text files in a hidden folder on external storage. Each public get/save
 * pair reads or writes one key in one store. The app unid, GAID and MAC have a pair for each
 * store, while the OAID, the battery JSON and its refresh time live only in preferences. A missing
 * string comes back as "" from either store, so callers test for empty rather than null.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The collected values kept between runs: the internal copy in the app's preferences, the external
 * copy (callers hold WRITE_EXTERNAL_STORAGE) as files on external storage, so that the ids outlive a
 * reinstall.
 */
public class GADCPreferences {
    /**
     * Name of the single preferences file that every internal getter and saver shares.
     */
    private static final String PREFS = "gadc_preferences";
    /**
     * Folder under the external storage root that holds one file per key, named after the key.
     */
    private static final String CARD_DIR = ".gadc";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply queues the write, so it may not be on disk yet when this returns.
     */
    private static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** "" when there is no external copy or it can't be read. */
    private static String getCard(String key) {
        // Takes no Context, so the external-copy methods ignore the context they are given.
        File file = new File(new File(Environment.getExternalStorageDirectory(), CARD_DIR), key);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file's length when it is opened.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // buffer is full.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file shrank while being read, reading stops at end of stream and only the
                // bytes read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static void saveCard(String key, String value) {
        File dir = new File(Environment.getExternalStorageDirectory(), CARD_DIR);
        // The mkdirs result is not checked; if the folder cannot be made, opening the file throws
        // and the catch below handles it.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            // A null value is written as an empty file, which getCard reads back as "", the same
            // as a missing file.
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The failure is only logged; the caller is not told that the save failed.
            GADCLog.e(e, "saveCard " + key);
        }
    }

    public static String getAppUnid(Context context) {
        return getCard("app_unid");
    }

    public static void saveAppUnid(Context context, String appUnid) {
        saveCard("app_unid", appUnid);
    }

    public static String getAppUnidInternal(Context context) {
        return get(context, "app_unid");
    }

    public static void saveAppUnidInternal(Context context, String appUnid) {
        save(context, "app_unid", appUnid);
    }

    public static String getConfigGAID(Context context) {
        return getCard("gaid");
    }

    public static void saveConfigGAID(Context context, String gaid) {
        saveCard("gaid", gaid);
    }

    public static String getConfigGAIDInternal(Context context) {
        return get(context, "gaid");
    }

    public static void saveConfigGAIDInternal(Context context, String gaid) {
        save(context, "gaid", gaid);
    }

    public static String getConfigMac(Context context) {
        return getCard("mac");
    }

    public static void saveConfigMac(Context context, String mac) {
        saveCard("mac", mac);
    }

    public static String getConfigMacInternal(Context context) {
        return get(context, "mac");
    }

    public static void saveConfigMacInternal(Context context, String mac) {
        save(context, "mac", mac);
    }

    public static String getOAId(Context context) {
        return get(context, "oaid");
    }

    public static void saveOAId(Context context, String oaid) {
        save(context, "oaid", oaid);
    }

    /**
     * Returns 0 until a refresh time has been saved.
     */
    public static long getRefreshTime(Context context) {
        return prefs(context).getLong("battery_refresh_time", 0L);
    }

    public static void saveRefreshTime(Context context, long time) {
        prefs(context).edit().putLong("battery_refresh_time", time).apply();
    }

    public static String getBattery(Context context) {
        return get(context, "battery");
    }

    public static void saveBattery(Context context, String json) {
        save(context, "battery", json);
    }
}
