/*
 * Hashes UTF-8 text to a 32-character lower-case hex MD5. The & 0xff makes a byte of -1 print as
 * "ff". Any failure, including a null input, gives "".
 */
package com.quadania.mobileappsdk.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String strMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
