package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/** The game's ear: every SDK result arrives here as (what, errcode, json). */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json_obj);
}
