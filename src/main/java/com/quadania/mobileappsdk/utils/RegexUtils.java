package com.quadania.mobileappsdk.utils;

public class RegexUtils {
    /** The input split around the regex; null input gives an empty array. */
    public static String[] getSplits(String input, String regex) {
        return input == null ? new String[0] : input.split(regex);
    }
}
