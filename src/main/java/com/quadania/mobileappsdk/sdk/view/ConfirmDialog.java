/*
 * Shows a fixed message with a single confirm button, laid out from resources looked up by name.
 * The message is fixed at construction. The callback can be set any time before the button is
 * pressed, because the listener reads the field only on click.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/** A message with one confirm button; the button closes the dialog and calls the callback. */
public class ConfirmDialog extends Dialog {
    private final String msg;
    private ConfirmDialogCallback mCallback;

    public interface ConfirmDialogCallback {
        void onClick(View v);
    }

    public ConfirmDialog(Context context, String msg) {
        super(context);
        this.msg = msg;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it, so the button is the dialog's own way to close.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "evvenia_base_layout_dialog_confirm"));
        ((TextView) findViewById(ResourceUtil.getId(getContext(), "evvenia_base_id_dialog_tv_content"))).setText(msg);
        findViewById(ResourceUtil.getId(getContext(), "evvenia_base_id_dialog_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // With no callback set, the button only closes the dialog.
                if (mCallback != null) {
                    mCallback.onClick(v);
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null leaves the button closing the dialog only.
     */
    public void setDialogCallback(ConfirmDialogCallback callback) {
        this.mCallback = callback;
    }
}
