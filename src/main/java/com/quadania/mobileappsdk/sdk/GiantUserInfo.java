package com.quadania.mobileappsdk.sdk;

import java.util.concurrent.ConcurrentHashMap;

/** The user's and the config's values by name; a null value removes the name. */
public class GiantUserInfo {
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getEntity() {
        return get("entity");
    }

    public String getSign() {
        return get("sign");
    }
}
