/*
 * When the storage group is already granted, the granted listener runs at once, inside
 * requestStorage. Otherwise both listeners go into static fields and PermissionActivity is started
 * with two extras: the group's permissions and its one code. The activity shows the code's dialog,
 * requests the permissions when confirm is pressed, then finishes and calls one of the listeners
 * from the result. The static fields hold one pending request at a time, so a second request made
 * before the answer replaces the first request's listeners.
 */
package com.quadania.mobileappsdk.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.quadania.mobileappsdk.sdk.permission.EVVENIAPermissionDialog;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.Utils;

/** Asks the user for permissions from a screen of its own, and tells granted or denied. */
public class PermissionHelper {
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    /**
     * These are set by requestStorage and read and cleared by PermissionActivity's result; either
     * may be null.
     */
    private static OnPermissionGrantedListener sGranted;
    private static OnPermissionDeniedListener sDenied;

    public static void requestStorage(OnPermissionGrantedListener granted, OnPermissionDeniedListener denied) {
        // granted is called here without a check, so it must be non-null; denied is not called on
        // this path.
        if (PermissionUtils.isGranted("android.permission-group.STORAGE")) {
            granted.onPermissionGranted();
            return;
        }
        sGranted = granted;
        sDenied = denied;
        // The activity is started from the Application context, not from an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        Utils.getApp().startActivity(new Intent(Utils.getApp(), PermissionActivity.class)
                .putExtra("permissions", PermissionUtils.getPermissions("android.permission-group.STORAGE"))
                .putExtra("codes", new String[]{GAPermissionManager.getPermissionCode("android.permission-group.STORAGE")})
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Explains the permissions' codes on one screen, requests the permissions in its extra once
     * confirmed, and finishes with the answer.
     */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EVVENIAPermissionDialog dialog = new EVVENIAPermissionDialog(this, getIntent().getStringArrayExtra("codes"));
            dialog.setDialogCallback(new EVVENIAPermissionDialog.PermissionDialogCallback() {
                @Override
                public void onClickConfirmBtn() {
                    // Request code 1 is not checked when the answer comes back to
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(PermissionActivity.this, getIntent().getStringArrayExtra("permissions"), 1);
                }
            });
            dialog.show();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
            // An empty result, as from an interrupted request, counts as denied. Otherwise every
            // entry must be PERMISSION_GRANTED (0): for example {0, -1} gives false.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == 0;
            }
            if (granted && sGranted != null) {
                sGranted.onPermissionGranted();
            } else if (!granted && sDenied != null) {
                sDenied.onPermissionDenied();
            }
            // Both fields are cleared so that a later result cannot call these listeners again.
            sGranted = null;
            sDenied = null;
        }
    }
}
