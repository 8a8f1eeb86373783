/*
 * Shows a message with two buttons in the module's dialog style and reports which button was
 * tapped to a callback. The texts are fixed at construction and applied in onCreate; a null left
 * text hides the left button. Neither tap closes the dialog here, so dismissing it is left to the
 * callback.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A message with a left and a right button (the left one hidden when it has no text).
 */
public class TipsDialog extends Dialog {
    private final Context context;
    private final String content;
    private final String left;
    private final String right;
    private final TipsDialogCallBack callBack;

    public TipsDialog(Context context, String content, String left, String right, TipsDialogCallBack callBack) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.context = context;
        this.content = content;
        this.left = left;
        this.right = right;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_tips_dialog"));
        ((TextView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_tips_content"))).setText(content);
        Button leftButton = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_tips_left"));
        Button rightButton = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_tips_right"));
        // Only null hides the button; an empty string leaves an empty button visible.
        if (left == null) {
            leftButton.setVisibility(View.GONE);
        }
        leftButton.setText(left);
        rightButton.setText(right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBack is used without a null check, so a callback must be passed to the
                // constructor.
                callBack.onClickLeft();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClickRight();
            }
        });
    }

    public interface TipsDialogCallBack {
        void onClickLeft();

        void onClickRight();
    }
}
