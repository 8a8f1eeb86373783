/*
 * Tests GAAntiAddictionApi: which dialog each server reject code opens and with which text, plus
 * the periodic active reports after login. Login and pay responses are handed to the api as JSON
 * directly. Reports are driven by advancing the main looper's clock by the interval. Each handled
 * answer is counted by the api's log lines under IZTLibBase.TAG that start with
 * GAAntiAddictionApi:active-. The tests expect the stub server to answer by openid: 2-guest,
 * 2-adult and 2-minor each lead to a different outcome.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionDialog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionForceDialog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GARealNameDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GAAntiAddictionTest extends SdkTestBase {
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /**
     * Dialog views are looked up through ResourceUtil by their resource names.
     */
    private String content(Dialog d) {
        return ((TextView) d.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_antiaddiction_tv_content"))).getText().toString();
    }

    /**
     * Expected text for a dialog type is the string resource evvenia_base_string_antiaddiction_
     * plus the number; type 4 reads evvenia_base_string_antiaddiction_4.
     */
    private String text(int type) {
        return activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_antiaddiction_" + type));
    }

    /** Logs a player in (openid, account type) and lets the login answer set the report interval. */
    private void login(String openid, int accountType, int intval) throws Exception {
        init("5242");
        // The accid and entity set here belong to the logged-in player; the login answer's reject
        // 0 shows nothing, and its intval matches the minutes each test passes to reportOnce.
        IZTLibBase.getUserInfo().set("accid", openid);
        IZTLibBase.getUserInfo().set("entity", "{\"account_type\":" + accountType + "}");
        GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(json(
                "{\"entity\":{\"openid\":\"" + openid + "\"},\"realname\":{\"reject\":0,\"intval\":" + intval + "}}"));
    }

    /** Lets the report interval pass and waits until the server's answer (or its failure) is handled. */
    private void reportOnce(int minutes) {
        // The count is taken before time advances, so the wait ends only on a new log line rather
        // than on one left by an earlier report.
        long before = handledReports();
        // Idling for the interval runs the scheduled report; the server's answer arrives later,
        // hence the await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        await(() -> handledReports() > before);
    }

    private static long handledReports() {
        return ShadowLog.getLogsForTag(IZTLibBase.TAG).stream().filter(l -> l.msg.startsWith("GAAntiAddictionApi:active-")).count();
    }

    @Test
    public void loginRejectShowsTheDialogOfItsType() throws Exception {
        // Even without init or login, a login answer with reject 1 shows a GAAntiAddictionDialog
        // with text 4, and its confirm button dismisses it.
        GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(json("{\"entity\":{\"openid\":\"2-a\"},\"realname\":{\"reject\":1}}"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertSame(GAAntiAddictionDialog.class, d.getClass());
        assertEquals(text(4), content(d));
        d.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_antiaddiction_btn_confirm")).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void rejectCodesMapToDialogTypes() throws Exception {
        // 12 and 14 ask for the real name: the channel's screen when it has one, else a dialog
        boolean realName = IZTLibBase.getInstance().isHasRealNameAuth();
        // Each row holds a reject code, the dialog class expected and the number of its text; for
        // example, reject 2 shows a GARealNameDialog with text 6.
        Object[][] table = {
                {1, GAAntiAddictionDialog.class, 4}, {2, GARealNameDialog.class, 6}, {3, GAAntiAddictionForceDialog.class, 5},
                {4, GARealNameDialog.class, 7}, {5, GAAntiAddictionDialog.class, 3}, {6, GAAntiAddictionDialog.class, 1},
                {7, GAAntiAddictionDialog.class, 2}, {13, GAAntiAddictionForceDialog.class, 5},
                {12, realName ? null : GAAntiAddictionForceDialog.class, 9}, {14, realName ? null : GAAntiAddictionDialog.class, 8}};
        for (Object[] row : table) {
            // The latest dialog is captured before each answer so that a row with no class can
            // check that no new dialog appeared.
            Dialog before = ShadowDialog.getLatestDialog();
            GAAntiAddictionApi.getInstance().payAntiAddictionResponse(json("{\"realname\":{\"reject\":" + row[0] + "}}"));
            Dialog d = ShadowDialog.getLatestDialog();
            if (row[1] == null) {
                assertSame("reject " + row[0], before, d);
                continue;
            }
            assertSame("reject " + row[0], row[1], d.getClass());
            assertEquals("reject " + row[0], text((int) row[2]), content(d));
            // reject 0 closes what is shown; only then can the next one show
            GAAntiAddictionApi.getInstance().payAntiAddictionResponse(json("{\"realname\":{\"reject\":0}}"));
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void forceDialogEndsTheGame() throws Exception {
        init("5242");
        // Reject 3 opens the force dialog; confirming it sends what 4 to the listener.
        GAAntiAddictionApi.getInstance().payAntiAddictionResponse(json("{\"realname\":{\"reject\":3}}"));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "evvenia_base_id_antiaddiction_btn_confirm")).performClick();
        assertTrue(last(4) != null);
    }

    @Test
    public void activeReportsEachIntervalUntilTheServerRejects() throws Exception {
        login("2-guest", 2, 30);
        // The first report for 2-guest shows nothing; the test expects the second to show a
        // real-name dialog with text 7.
        reportOnce(30);
        assertEquals(null, ShadowDialog.getLatestDialog());
        reportOnce(30);
        Dialog d = ShadowDialog.getLatestDialog();
        assertSame(GARealNameDialog.class, d.getClass());
        assertEquals(text(7), content(d));
    }

    @Test
    public void activeStopsWhenTheServerSaysStop() throws Exception {
        login("2-adult", 0, 30);
        reportOnce(30);
        // Robolectric gives Duration.ZERO when nothing is scheduled on the main looper, so after
        // the stop answer no further report is pending.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void refusedOrFailedActiveShowsNothingAndKeepsReporting() throws Exception {
        login("2-minor", 1, 90);
        // A game_id of x gets the report refused, and the unreachable server then makes the next
        // report fail; neither shows a dialog, and a report stays scheduled.
        IZTLibBase.getUserInfo().set("game_id", "x");
        reportOnce(90);
        setServer("http://127.0.0.1:1");
        IZTLibBase.getUserInfo().set("game_id", "5242");
        reportOnce(90);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
