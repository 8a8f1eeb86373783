package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONObject;

import java.util.Map;

public class GADCMap2Json {
    /** A JSON object of the map (a null value becomes JSON null). */
    public static String mapO2Json(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
