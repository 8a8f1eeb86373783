/*
 * Wraps a context so that resources load in the language code saved in the SDK's shared
 * preferences, leaving the rest of the configuration unchanged.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Locale;

public class LanguageUtils {
    /** A context in the SDK's language setting (EVVENIA_LANGUAGE), or the given one when unset. */
    public static Context updateLanguage(Context context) {
        String lan = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE);
        if (TextUtils.isEmpty(lan)) {
            return context;
        }
        // Copies the current configuration so only the locale changes; the returned context is
        // new, and the one passed in keeps its language.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lan));
        return context.createConfigurationContext(config);
    }
}
