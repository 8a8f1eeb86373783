/*
 * Shows a full-window dialog that cannot be cancelled and walks through requested permissions one
 * at a time. When it closes, it reports the caller's original permission string back through
 * GAPermissionManager. show() forces create(); onCreate loads the layout, the app label and three
 * parallel string-array resources, and updateView then displays the entry for the head of the
 * pending list and removes it. Each confirm click calls updateView again, and once the list is
 * empty or its head has no matching key, dismiss() runs. The shared dismissed flag stops show()
 * from displaying a dialog that already closed during creation.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class GAPermissionDialog extends Dialog {
    public static final String TAG = "GAPermissionDialog";
    private String[] contents;
    private Context context;
    private TextView evvenia_base_id_permission_tv_content;
    private TextView evvenia_base_id_permission_tv_title;
    private String[] keys;
    /**
     * The unfiltered comma-separated string the manager received; dismiss reports this, not the
     * subset shown here.
     */
    private String originalPermissions;
    private String[] titles;
    /**
     * Pending permissions; updateView consumes them from the front, one entry per confirm click.
     */
    private List<String> permissionsList = new ArrayList();
    private String appName = "";
    private String tipsOne = "想访问您的";
    private String tipsTwo = "权限";
    /**
     * Set by dismiss() and cleared by show() to detect a close inside create().
     */
    private boolean dismissed;

    /**
     * permissions must be non-null; the manager passes the split filtered list here.
     */
    public GAPermissionDialog(Context context, String[] permissions, String originalPermissions) {
        super(context);
        this.context = context;
        this.originalPermissions = originalPermissions;
        Collections.addAll(this.permissionsList, permissions);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override // android.app.Dialog
    protected void onStart() {
        super.onStart();
        // Immersive fullscreen: hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(2822);
    }

    @Override // android.app.Dialog
    public void show() {
        this.dismissed = false;
        create();
        // A dismiss() during creation leaves the dialog unshown.
        if (!this.dismissed) {
            super.show();
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(this.context, "evvenia_base_layout_dialog_permission"));
        // A failed label lookup is ignored so the prompt can still be built.
        try {
            this.appName = getAppName(getContext());
        } catch (Throwable e) {
        }
        // Any failure while reading resources or views closes the dialog, which still reports
        // originalPermissions.
        try {
            initPromptView();
        } catch (Throwable e) {
            dismiss();
        }
    }

    private void initPromptView() {
        this.tipsOne = this.context.getString(ResourceUtil.getStringId(this.context, "evvenia_base_string_permission_tips_one"));
        this.tipsTwo = this.context.getString(ResourceUtil.getStringId(this.context, "evvenia_base_string_permission_tips_two"));
        this.titles = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_title", "array", getContext().getPackageName()));
        this.contents = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_value", "array", getContext().getPackageName()));
        this.keys = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_name", "array", getContext().getPackageName()));
        this.evvenia_base_id_permission_tv_title = findViewById(ResourceUtil.getId(this.context, "evvenia_base_id_permission_tv_title"));
        this.evvenia_base_id_permission_tv_content = findViewById(ResourceUtil.getId(this.context, "evvenia_base_id_permission_tv_content"));
        this.evvenia_base_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Confirm moves to the next pending permission rather than closing; a click closes the
        // dialog only when updateView finds nothing left to show.
        findViewById(ResourceUtil.getId(this.context, "evvenia_base_id_permission_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                GAPermissionDialog.this.updateView();
            }
        });
        updateView();
    }

    /**
     * Only the head of the list is looked up. Example: with both A and B among the keys, pending
     * [A, B] shows A and leaves [B], the next click shows B and leaves [], and the third click
     * finds the list empty and dismisses. If the head has no key, the dialog closes at once, even
     * when later entries would match.
     */
    private void updateView() {
        boolean dismiss = true;
        if (this.permissionsList != null && this.permissionsList.size() > 0) {
            String key = this.permissionsList.get(0);
            int i = 0;
            while (true) {
                if (i >= this.keys.length) {
                    break;
                } else if (!key.equals(this.keys[i])) {
                    i++;
                } else {
                    dismiss = false;
                    // remove(Object) drops the first occurrence, which is the head just read, so a
                    // duplicate later in the list is shown again on a later click.
                    this.permissionsList.remove(key);
                    this.evvenia_base_id_permission_tv_title.setText("\"" + this.appName + "\"" + this.tipsOne + this.titles[i] + this.tipsTwo);
                    this.evvenia_base_id_permission_tv_content.setText(this.contents[i]);
                    break;
                }
            }
        }
        if (dismiss) {
            dismiss();
        }
    }

    @Override // android.app.Dialog, android.content.DialogInterface
    public void dismiss() {
        // The flag is set first so show() sees a dismiss made inside create().
        this.dismissed = true;
        super.dismiss();
        // Reports the full original string, whether the user stepped through every entry or the
        // dialog closed early.
        GAPermissionManager.sendMsg(this.originalPermissions);
    }

    /**
     * Returns the app's display label; a missing package yields "" and a null PackageInfo yields
     * null.
     */
    public static String getAppName(Context ctx) {
        String name = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            name = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
