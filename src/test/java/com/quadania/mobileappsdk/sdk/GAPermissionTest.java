/*
 * Tests the permission notice shown through callFunction("showPermissionView"), and the one-page
 * EVVENIAPermissionDialog. After init, the ids in the comma-separated permissions string appear
 * one screen at a time in a GAPermissionDialog, skipping ids shown before. In every case shown,
 * the listener then gets what 81 of type permissions carrying the string exactly as passed. A
 * switch of 0, a missing permissions entry or ids without text send that message at once, without
 * a dialog.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.permission.EVVENIAPermissionDialog;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAPermissionTest extends SdkTestBase {
    private void showPermissionView(String permissions) {
        Map<String, String> map = new HashMap<>();
        map.put("permissions", permissions);
        IZTLibBase.getInstance().callFunction("showPermissionView", map);
    }

    private String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResourceUtil.getId(activity, id))).getText().toString();
    }

    /** Confirms each screen of the shown dialog; returns the titles seen. */
    private String confirmAll(Dialog d) {
        // Each confirm moves the dialog to its next screen, and the loop ends when the last one
        // dismisses it, so titles holds one entry per screen, in order, each followed by "|".
        StringBuilder titles = new StringBuilder();
        while (d.isShowing()) {
            titles.append(text(d, "evvenia_base_id_permission_tv_title")).append('|');
            d.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_permission_btn_confirm")).performClick();
        }
        return titles.toString();
    }

    private String permissionsMessage() throws Exception {
        // Reads the last what 81 message, checks its type is permissions and returns
        // msg.permissions.
        JSONObject json = (JSONObject) last(81)[2];
        assertEquals("permissions", json.getString("type"));
        return json.getJSONObject("msg").getString("permissions");
    }

    @Test
    public void afterInitShowsEachPermissionThenReportsThem() throws Exception {
        init("5242");
        // The four ids are expected to give four screens in order: phone, storage, microphone and
        // sensors, with the first title starting with a name in double quotes.
        showPermissionView("201,202,205,208");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GAPermissionDialog);
        String titles = confirmAll(d);
        assertTrue(titles, titles.matches("\"[^\"]*\"想访问您的电话权限\\|.*存储.*\\|.*麦克风.*\\|.*传感器权限\\|"));
        assertEquals("201,202,205,208", permissionsMessage());
    }

    @Test
    public void showsOnlyPermissionsNotShownBefore() throws Exception {
        init("5242");
        showPermissionView("201,202");
        confirmAll(ShadowDialog.getLatestDialog());
        // Only 205 and 208 are new here, so the phone and storage screens are not shown again, yet
        // the message still lists all four ids.
        showPermissionView("201,202,205,208");
        String titles = confirmAll(ShadowDialog.getLatestDialog());
        assertFalse(titles.contains("电话") || titles.contains("存储"));
        assertTrue(titles.contains("麦克风") && titles.contains("传感器"));
        assertEquals("201,202,205,208", permissionsMessage());
        Dialog before = ShadowDialog.getLatestDialog();
        messages.clear();
        // With both ids already shown, no dialog appears, and the message echoes the string as
        // given, including its order.
        showPermissionView("205,201");
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("205,201", permissionsMessage());
    }

    @Test
    public void switchOffOrNoPermissionsSendTheMessageAtOnce() throws Exception {
        init("5242");
        // init sets this switch to 1; with 0, the call reports the ids at once and shows nothing.
        IZTLibBase.getUserInfo().set("config.permission.switch", "0");
        showPermissionView("201");
        assertEquals("201", permissionsMessage());
        // A map without a permissions entry reports an empty string.
        IZTLibBase.getInstance().callFunction("showPermissionView", new HashMap<String, String>());
        assertEquals("", permissionsMessage());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onePageDialogListsAllAndCallsBack() {
        // 201 and 205 have texts and 999 has none, so the title joins the two names with 、 and the
        // content puts one line per known id.
        EVVENIAPermissionDialog d = new EVVENIAPermissionDialog(activity, new String[]{"201", "205", "999"});
        final boolean[] called = {false};
        d.setDialogCallback(() -> called[0] = true);
        d.show();
        assertTrue(text(d, "evvenia_base_id_permission_tv_title").endsWith("想访问您的电话、麦克风权限"));
        assertEquals("用于读取设备标识，保障账号安全。\n用于游戏内语音聊天。", text(d, "evvenia_base_id_permission_tv_content"));
        d.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_permission_btn_confirm")).performClick();
        assertTrue(called[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void permissionsWithNoTextAreReportedOnceWithoutADialog() throws Exception {
        init("5242");
        showPermissionView("999");
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("999", permissionsMessage());
        // With only an id that has no text, show() closes the dialog at once and runs the callback
        // exactly once.
        EVVENIAPermissionDialog d = new EVVENIAPermissionDialog(activity, new String[]{"999"});
        final int[] called = {0};
        d.setDialogCallback(() -> called[0]++);
        d.show();
        assertFalse(d.isShowing());
        assertEquals(1, called[0]);
    }
}
