/*
 * Decides whether to show the permission explanation dialog and reports the outcome as a
 * "permissions" message. showPermissionView reads the requested comma-separated names from a map
 * and checks a user-info switch. It then filters the names through getShowPermissions, which
 * compares them with a list kept in shared preferences and records the new ones. If any names are
 * left, it opens GAPermissionDialog, whose dismiss calls sendMsg; otherwise it calls sendMsg
 * directly.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Map;

import org.json.JSONObject;

public class GAPermissionManager {
    /**
     * User-info key whose value must be "1" for the dialog to appear.
     */
    public static final String CONFIG_PERMISSION_SWITCH = "config.permission.switch";
    /**
     * Shared-preferences key holding the comma-separated names already explained, with the newest
     * first.
     */
    public static final String UPDATE_PERMISSION_CONFIG = "update_permission_config";
    private static String TAG = "giant";

    /**
     * Overwrites the stored list with the given string.
     */
    public static void updatePermissionConfig(String permissions) {
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG, permissions);
    }

    /**
     * Returns "" if getting the context or reading the preference throws.
     */
    public static String getPermissionConfig() {
        String permissionConfig = "";
        try {
            permissionConfig = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG);
        } catch (Throwable e) {
        }
        return permissionConfig;
    }

    /**
     * A missing map or an empty "permissions" entry reports "" at once; every other path either
     * calls sendMsg here or leaves the call to the dialog's dismiss.
     */
    public static void showPermissionView(Map<String, String> map) {
        String permissionsSwitch = "0";
        if (map == null || TextUtils.isEmpty(map.get("permissions"))) {
            sendMsg("");
            Log.e(TAG, "showPermissionView map ==null& permissions ==null");
            return;
        }
        try {
            permissionsSwitch = IZTLibBase.getUserInfo().get(CONFIG_PERMISSION_SWITCH);
        } catch (Throwable e) {
        }
        try {
            String originalPermissions = map.get("permissions");
            // Any value other than "1", including a missing one, skips filtering and the dialog
            // and reports the original list straight away.
            if (!TextUtils.isEmpty(permissionsSwitch) && "1".equals(permissionsSwitch)) {
                String permission = getShowPermissions(originalPermissions);
                // Every requested name was already stored, so nothing new needs explaining.
                if (TextUtils.isEmpty(permission)) {
                    sendMsg(originalPermissions);
                    return;
                }
                // The dialog gets the filtered names to show and the original string to report
                // when it closes.
                GAPermissionDialog dialog = new GAPermissionDialog(IZTLibBase.getInstance().getContext(), permission.split(","), originalPermissions);
                dialog.show();
                return;
            }
            sendMsg(originalPermissions);
        } catch (Throwable e) {
            // A failure here, including while creating or showing the dialog, reports an empty
            // list.
            sendMsg("");
        }
    }

    /**
     * Returns the requested names not yet stored and puts them in front of the stored list.
     * Example: with "A,B" stored, the request "B,C" builds add "C,", stores "C,A,B" and returns
     * "C". With nothing stored, the whole request is stored and returned unchanged; on an
     * exception the input comes back as it was.
     */
    public static String getShowPermissions(String permissions) {
        try {
            String[] arr = permissions.split(",");
            String permissionConfig = getPermissionConfig();
            if (TextUtils.isEmpty(permissionConfig)) {
                updatePermissionConfig(permissions);
            } else {
                StringBuilder add = new StringBuilder();
                // Wrapping both sides in commas makes the test match whole entries: with "AB"
                // stored, the name "B" is not found because ",AB," does not contain ",B,".
                for (String str : arr) {
                    // A permission counts as already seen if it is one of the stored entries.
                    if (!("," + permissionConfig + ",").contains("," + str + ",")) {
                        add.append(str).append(",");
                    }
                }
                if (!TextUtils.isEmpty(add.toString())) {
                    updatePermissionConfig(add.toString() + permissionConfig);
                    // Drops the trailing comma that each appended name leaves.
                    permissions = add.substring(0, add.length() - 1);
                } else {
                    permissions = "";
                }
            }
        } catch (Throwable e) {
        }
        return permissions;
    }

    /**
     * Unknown names give the four-character string "null", not a null reference; a null argument
     * throws NullPointerException from the string switch.
     */
    public static String getPermissionCode(String permission) {
        String result;
        switch (permission) {
            case "android.permission-group.CALENDAR":
                result = "203";
                break;
            case "android.permission-group.CAMERA":
                result = "206";
                break;
            case "android.permission-group.CONTACTS":
                result = "207";
                break;
            case "android.permission-group.LOCATION":
                result = "200";
                break;
            case "android.permission-group.MICROPHONE":
                result = "205";
                break;
            case "android.permission-group.PHONE":
                result = "201";
                break;
            case "android.permission-group.SENSORS":
                result = "208";
                break;
            case "android.permission-group.SMS":
                result = "204";
                break;
            case "android.permission-group.STORAGE":
                result = "202";
                break;
            default:
                result = "null";
                break;
        }
        return result;
    }

    /**
     * Wraps the names as {"type":"permissions","msg":{"permissions":...}} with errcode 0 and
     * passes it to IZTLibBase.sendMessage with code 81; any exception is swallowed, and then
     * nothing is sent.
     */
    public static void sendMsg(String permission) {
        try {
            JSONObject json_obj = new JSONObject();
            json_obj.put("type", "permissions");
            JSONObject params = new JSONObject();
            params.put("permissions", permission);
            json_obj.put("msg", params);
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.setJson_obj(json_obj);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Throwable e) {
        }
    }
}
