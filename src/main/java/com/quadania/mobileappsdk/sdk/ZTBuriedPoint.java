package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONObject;

/** Client tracking points, sent as SDK events. */
public class ZTBuriedPoint {
    /** Event 8001: what the client did (module, step), its result code and a message. */
    public static void clientBuriedPoint8001(int module, String step, int code, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("module", module);
            data.put("step", step);
            data.put("code", code);
            data.put("msg", msg);
            IZTLibBase.getInstance().onGAEvent(IZTLibBase.getUserInfo().get("game_id"), "8001", data.toString(), 0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
