/*
 * The dialog has no title and sits at the bottom of the window at full width. It holds three 50 dp
 * text rows, and each row's label is a string resource looked up by its name. All three rows send
 * their clicks to onClick. When camera or album is tapped, chosen is set before the dialog is
 * dismissed, so the dismiss listener skips callBack.dismiss(); the matching callback then runs.
 * The cancel row leaves chosen false.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.DipUtils;

/**
 * The file chooser's menu at the bottom of the page: camera (left), album (right), cancel. Closing it
 * without a choice (cancel, back, outside) calls dismiss().
 */
public class DialogBottomMenu extends Dialog implements View.OnClickListener {

    public interface BottomDialogCallBack {
        void onClickLeft();

        void onClickRight();

        void dismiss();
    }

    private final BottomDialogCallBack callBack;
    private final TextView left;
    private final TextView right;
    /**
     * This is reassigned on every click, so a dialog that is shown again starts fresh. The dismiss
     * listener reads it to tell a choice apart from a plain close.
     */
    private boolean chosen;

    public DialogBottomMenu(Context context, final BottomDialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        left = addItem(menu, "evvenia_base_webview_menu_camera");
        right = addItem(menu, "evvenia_base_webview_menu_album");
        addItem(menu, "evvenia_base_webview_menu_cancel");
        setContentView(menu);
        // Gravity and layout are set on the window after setContentView. The layout makes the menu
        // span the screen's width and only as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!chosen) {
                    callBack.dismiss();
                }
            }
        });
    }

    private TextView addItem(LinearLayout menu, String name) {
        TextView item = new TextView(getContext());
        item.setText(ResourceUtil.getStringId(getContext(), name));
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        // The row height is 50 dp, converted to pixels for this context's screen.
        menu.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, DipUtils.dip2px(50, getContext()));
        return item;
    }

    @Override
    public void onClick(View v) {
        // This must be set before dismiss() so that the dismiss listener sees it. A tap on cancel
        // sets it false, so callBack.dismiss() runs.
        chosen = v == left || v == right;
        dismiss();
        if (v == left) {
            callBack.onClickLeft();
        } else if (v == right) {
            callBack.onClickRight();
        }
    }
}
