package com.quadania.mobileappsdk.common;

public class ZTConsts {
    /** The SDK server: init; the setting below replaces its scheme, host and port. */
    public static final String SDK_INIT_URL = "https://beacon.sdkvendor.example/sdk/init";

    public static class SharePreferenceParams {
        /** Base URL (scheme://host:port) that every SDK request is sent to when set. */
        public static final String EVVENIA_SERVER_URL = "evvenia_base_server_url";
        public static final String EVVENIA_LANGUAGE = "evvenia_base_Language";
        public static final String EVVENIA_LANGUAGE_ZH = "zh";
    }
}
