/*
 * Exercises the SDK's sharing, screenshot and local-notification calls on the activity built by
 * SdkTestBase. Sharing is checked through the chooser intent the activity starts: its title names
 * the target and its wrapped intent carries the text. Screenshots are checked by decoding the
 * saved PNG. The notification test initialises the SDK, binds an account and schedules a notice,
 * then advances the main looper's clock by the notice's delay and reads the notice back through
 * getNoticeInfo, which answers the listener with what 81.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.quadania.mobileappsdk.SdkTestBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareAndNoticeTest extends SdkTestBase {
    @Test
    public void shareWithUIShowsTheChoiceAndSharesThroughThePickedOne() {
        GAShareParams params = new GAShareParams();
        params.put("text", "hi");
        IZTLibBase.getInstance().shareWithUI(activity, params, 1);
        // The choice list is the latest AlertDialog, with QQ expected at index 2; clicking it
        // starts a chooser whose wrapped intent carries the text "hi".
        ShadowAlertDialog choice = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("QQ", choice.getItems()[2]);
        choice.clickOnItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("QQ", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals("hi", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uploadShareHandsTheRecordingOn() {
        IZTLibBase.getInstance().share(activity, 1, new GAShareParams(), GAShareType.GAShareTypeUploadShare);
        assertEquals("Wechat", shadowOf(activity).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void screenshotIsSavedAsPng() {
        // The returned path names the written PNG; a non-null decode shows a readable image was
        // saved there.
        String path = IZTLibBase.getInstance().screenshotShare(activity, 0, 0, 100, 200);
        assertTrue(path.endsWith("/marsShare.png"));
        assertTrue(BitmapFactory.decodeFile(path) != null);
    }

    @Test
    public void screenshotBelowTheStatusBarKeepsItsHeight() {
        // Moving the region 100 pixels down still gives a 200-pixel-high image, so the test
        // expects the last argument to set the height rather than a bottom edge.
        String path = IZTLibBase.getInstance().screenshotShare(activity, 0, 100, 100, 200);
        assertEquals(200, BitmapFactory.decodeFile(path).getHeight());
    }

    @Test
    public void localNotificationIsListedByGetNoticeInfo() throws Exception {
        init("5242");
        IZTLibBase.getInstance().bindAccount("acc-1");
        assertEquals("acc-1", ZTSharedPrefs.getString(activity, ZTBaseUtils.PUSH_ACCOUNT));
        Map<String, String> notice = new HashMap<>();
        notice.put("id", "7");
        notice.put("title", "活动");
        notice.put("content", "开始了");
        notice.put("delay", "60");
        IZTLibBase.getInstance().bindLocalNotification(notice);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted at first; idling the main looper for the 60-second delay runs the
        // scheduled post, after which exactly one notification exists.
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals(1, shadowOf(nm).size());
        // The answer arrives as what 81 with type noticeInfo and a msg.notices array; the id comes
        // back as the int 7 although it was given as the string "7".
        IZTLibBaseExtend.getNoticeInfo(new HashMap<String, String>());
        JSONObject json = (JSONObject) last(81)[2];
        assertEquals("noticeInfo", json.getString("type"));
        JSONObject n = json.getJSONObject("msg").getJSONArray("notices").getJSONObject(0);
        assertEquals(7, n.getInt("id"));
        assertEquals("活动", n.getString("title"));
        assertEquals("开始了", n.getString("content"));
    }
}
