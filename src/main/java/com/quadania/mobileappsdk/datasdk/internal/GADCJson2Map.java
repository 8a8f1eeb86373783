/*
 * Copies one level of a JSON object into a map; nested objects and arrays stay as JSONObject and
 * JSONArray values.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GADCJson2Map {
    /** The top-level names and values of a JSON object. */
    public static Map<String, Object> json2MapO(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject jo = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jo.get(key));
        }
        return map;
    }
}
