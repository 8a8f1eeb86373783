/*
 * Variant of the notice whose button is labelled exit. After the dialog closes, it sends message 4
 * to IZTLibBase with type "antiAddiction" and, as reason, the type given to setType.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

/** Anti-addiction stop (types 5, 9): its button ends the game (message 4, exit). */
public class GAAntiAddictionForceDialog extends GAAntiAddictionDialog {
    public GAAntiAddictionForceDialog(Context context) {
        super(context);
    }

    @Override
    protected String buttonText() {
        return "evvenia_base_string_antiaddiction_btn_exit";
    }

    @Override
    protected void onConfirm() {
        ZTMessage msg = new ZTMessage();
        msg.put("type", "antiAddiction");
        msg.put("reason", type);
        IZTLibBase.getInstance().sendMessage(4, msg);
    }
}
