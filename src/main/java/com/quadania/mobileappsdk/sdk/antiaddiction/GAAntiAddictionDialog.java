/*
 * Shows an anti-addiction notice whose text and button label are looked up by resource name when
 * the dialog is created. It is the base for the force-exit and real-name dialogs, which override
 * only the button label and the confirm action. setType must be called before the first show,
 * because onCreate builds the text's name from type.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Anti-addiction notice (types 1, 2, 3, 4, 8): the type's text and a button that closes it.
 * Closing any anti-addiction dialog lets GAAntiAddictionApi show the next one.
 */
public class GAAntiAddictionDialog extends Dialog {
    /**
     * Picks the text resource by suffix: type 5 reads evvenia_base_string_antiaddiction_5.
     */
    protected int type;

    public GAAntiAddictionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close it, so the button is its only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Name of the button's text. */
    protected String buttonText() {
        return "evvenia_base_string_antiaddiction_btn_ok";
    }

    /** What the button does after closing the dialog. */
    protected void onConfirm() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        setContentView(ResourceUtil.getLayoutId(c, "evvenia_base_layout_dialog_antiaddiction"));
        ((TextView) findViewById(ResourceUtil.getId(c, "evvenia_base_id_antiaddiction_tv_content")))
                .setText(ResourceUtil.getStringId(c, "evvenia_base_string_antiaddiction_" + type));
        Button button = findViewById(ResourceUtil.getId(c, "evvenia_base_id_antiaddiction_btn_confirm"));
        button.setText(ResourceUtil.getStringId(c, buttonText()));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dismiss runs first, so isShowing is already false when a subclass's action runs.
                dismiss();
                onConfirm();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, whatever triggered it, so the next notice is not blocked.
        GAAntiAddictionApi.isShowing = false;
    }
}
