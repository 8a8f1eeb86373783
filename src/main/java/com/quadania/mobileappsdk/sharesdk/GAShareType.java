package com.quadania.mobileappsdk.sharesdk;

/** Share content types, and the platform names that the share plugin takes. */
public class GAShareType {
    public static final int GAShareTypeUploadShare = 5;

    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", "Douyin"};

    /** Platform number (1 = Wechat ... 6 = Douyin) to its name; unknown numbers give null. */
    public static String getShareType(int platform) {
        return platform >= 1 && platform <= PLATFORMS.length ? PLATFORMS[platform - 1] : null;
    }
}
