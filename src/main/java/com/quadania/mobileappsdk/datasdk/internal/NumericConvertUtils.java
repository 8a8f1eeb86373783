package com.quadania.mobileappsdk.datasdk.internal;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class NumericConvertUtils {
    /**
     * The string's UTF-8 bytes read as one unsigned number, written in base 36, so no raw device id
     * is reported; "" and null stay as they are.
     */
    public static String getConvertStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return new BigInteger(1, str.getBytes(StandardCharsets.UTF_8)).toString(36);
    }
}
