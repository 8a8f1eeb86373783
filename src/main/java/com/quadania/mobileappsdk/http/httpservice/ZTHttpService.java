package com.quadania.mobileappsdk.http.httpservice;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.utils.Utils;

import java.net.URI;

/** The SDK's HTTP requests. */
public class ZTHttpService {
    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    /**
     * With the server setting (ZTConsts.SharePreferenceParams.EVVENIA_SERVER_URL) set, the URL's
     * scheme, host and port are replaced by it; path and query are kept.
     */
    public static String resolve(String url) {
        Context app = Utils.getApp();
        String base = app == null ? "" : ZTSharedPrefs.getString(app, ZTConsts.SharePreferenceParams.EVVENIA_SERVER_URL);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return base.replaceAll("/+$", "") + rest;
    }
}
