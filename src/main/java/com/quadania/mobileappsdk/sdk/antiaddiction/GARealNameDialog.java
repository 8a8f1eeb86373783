/*
 * Variant of the notice labelled for real-name that calls IZTLibBase's realNameAuth once the
 * dialog has closed. The text and the isShowing reset come from the parent.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;

import com.quadania.mobileappsdk.common.IZTLibBase;

/** Real-name request (types 6, 7): its button opens the channel's real-name screen. */
public class GARealNameDialog extends GAAntiAddictionDialog {
    public GARealNameDialog(Context context) {
        super(context);
    }

    @Override
    protected String buttonText() {
        return "evvenia_base_string_antiaddiction_btn_realname";
    }

    @Override
    protected void onConfirm() {
        IZTLibBase.getInstance().realNameAuth();
    }
}
