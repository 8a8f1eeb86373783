package com.evtatra.voicechat.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Reads a dictation result: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"word","sc":0}]}, ...]}. Each
	 * entry of ws is one word; its first candidate (cw) is taken.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			VoiceChatLog.e("parseIatResult", e);
		}
		return ret.toString();
	}
}
