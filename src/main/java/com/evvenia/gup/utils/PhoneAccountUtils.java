package com.evvenia.gup.utils;

/**
 * Phone numbers as the account list shows them.
 */
public class PhoneAccountUtils {
    /** Hides the middle of a number: 13812345678 shows as 138****5678. */
    public static String getFormatPhoneNum(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
