/*
 * Shows a full-window dialog that cannot be cancelled and explains, on one screen, why the app
 * asks for a set of permissions, then tells a callback when it closes. The constructor copies the
 * requested permission names and sets up the window. show() forces create(), whose onCreate loads
 * the layout, the app label and three parallel string-array resources; updateView then builds the
 * text from every requested name found among the keys. If nothing matches or setup throws,
 * dismiss() runs during creation, and the shared dismissed flag stops show() from displaying the
 * dialog.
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
public class EVVENIAPermissionDialog extends Dialog {
    public static final String TAG = "EVVENIAPermissionDialog";
    /**
     * Per-permission explanation texts, indexed in parallel with keys and titles; all three come
     * from array resources loaded in initPromptView.
     */
    private String[] contents;
    private TextView evvenia_base_id_permission_tv_content;
    private TextView evvenia_base_id_permission_tv_title;
    /**
     * Permission names matched against the requested list; index i here selects titles[i] and
     * contents[i], so titles and contents must be at least as long as keys.
     */
    private String[] keys;
    private PermissionDialogCallback mCallback;
    private String[] titles;
    /**
     * Requested names in caller order; duplicates are kept, so a repeated name is listed twice.
     */
    private List<String> permissionsList = new ArrayList();
    /**
     * Stays empty if the label lookup throws, which leaves an empty pair of quotes in the title.
     */
    private String appName = "";
    /**
     * Built-in prompt fragments placed before and after the joined titles; initPromptView replaces
     * them with string resources.
     */
    private String tipsOne = "想访问您的";
    private String tipsTwo = "权限";
    private Context context;
    /**
     * Set by dismiss() and cleared by show(), so show() can tell whether creation already closed
     * the dialog.
     */
    private boolean dismissed;

    public interface PermissionDialogCallback {
        void onClickConfirmBtn();
    }

    /**
     * permissions must be non-null because Collections.addAll reads it directly.
     */
    public EVVENIAPermissionDialog(Context context, String[] permissions) {
        super(context);
        this.context = context;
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
        // Match-parent size with a transparent background lets the layout cover the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(this.context, "evvenia_base_layout_dialog_permission"));
        // A failed label lookup is ignored so the prompt can still be built.
        try {
            this.appName = getAppName(getContext());
        } catch (Throwable e) {
        }
        // Any failure while reading resources or views, such as a missing id or a short array,
        // closes the dialog, and that also fires the callback.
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
        // Confirm only dismisses; the callback runs inside dismiss().
        findViewById(ResourceUtil.getId(this.context, "evvenia_base_id_permission_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EVVENIAPermissionDialog.this.dismiss();
            }
        });
        updateView();
    }

    /**
     * Joins every requested permission that has a key match: titles separated by "、" and
     * explanations one per line, in request order and then in key order. Example: requested [A, B]
     * with keys [B, C, A] gives titles[2]、titles[0], and contents[2] then contents[0] on the next
     * line.
     */
    private void updateView() {
        boolean dismiss = true;
        StringBuilder titlesSb = new StringBuilder();
        StringBuilder contentsSb = new StringBuilder();
        if (this.permissionsList != null && this.permissionsList.size() > 0) {
            for (int p = 0; p < this.permissionsList.size(); p++) {
                String key = this.permissionsList.get(p);
                for (int i = 0; i < this.keys.length; i++) {
                    if (key.equals(this.keys[i])) {
                        dismiss = false;
                        // The separator goes before every entry except the first, so the text has
                        // no leading or trailing delimiter.
                        if (titlesSb.length() != 0) {
                            titlesSb.append("、");
                            contentsSb.append("\n");
                        }
                        titlesSb.append(this.titles[i]);
                        contentsSb.append(this.contents[i]);
                    }
                }
            }
        }
        // The title is the quoted app name, then tipsOne, the joined titles and tipsTwo.
        this.evvenia_base_id_permission_tv_title.setText("\"" + this.appName + "\"" + this.tipsOne + titlesSb + this.tipsTwo);
        this.evvenia_base_id_permission_tv_content.setText(contentsSb);
        // No requested name was recognised, so the dialog closes without waiting for the user;
        // inside show() this keeps it from ever appearing.
        if (dismiss) {
            dismiss();
        }
    }

    @Override // android.app.Dialog, android.content.DialogInterface
    public void dismiss() {
        // The flag is set before super.dismiss() so that show() sees it even when dismiss is
        // reached from onCreate.
        this.dismissed = true;
        super.dismiss();
        // Runs on every dismiss, including the failure and no-match paths, so the callback cannot
        // tell a confirm click from an automatic close.
        if (this.mCallback != null) {
            this.mCallback.onClickConfirmBtn();
        }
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

    /**
     * Must be set before show() to be notified when the dialog closes during creation.
     */
    public void setDialogCallback(PermissionDialogCallback mCallback) {
        this.mCallback = mCallback;
    }
}
