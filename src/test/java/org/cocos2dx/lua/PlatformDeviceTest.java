/*
 * Checks the device, download, crash-code, local-notification, pay and browser entries that the
 * game reaches through AndroidDeviceState, AppActivity and Platform. Device state is set through
 * Robolectric shadows before Game.start, so the activity already sees it at launch. Later entries
 * are called on the running activity and checked against shadow state: scheduled alarms, posted
 * notifications, log lines and started activities. Every test assigns game, and quit depends on
 * that.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device, download, crash-test, notification, pay and browser entries the game calls. */
@RunWith(RobolectricTestRunner.class)
public class PlatformDeviceTest {
    /**
     * The Robolectric application that all shadow setups and file checks in these tests go
     * through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> game;

    @After
    public void quit() {
        game.pause().stop().destroy();
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        // A sticky battery broadcast with level 45 and scale 100, so batteryLevel is expected to
        // read 45/100 = 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 turns megabytes into bytes: 700 MB is 734003200 bytes, and the 2048
        // MB total is 2147483648.
        memory.availMem = 700L << 20;
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The phone-state permission is granted so the carrier lookup can read the subscriber id
        // set on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");

        game = Game.start();
        // systemInfo is comma separated; the test only checks that the model and the release
        // appear as adjacent fields inside it.
        assertTrue(Game.heard("systemInfo").contains("," + Build.MODEL + "," + Build.VERSION.RELEASE + ","));
        assertEquals(0.45f, AndroidDeviceState.batteryLevel(), 1e-6);
        assertEquals(AndroidDeviceState.NETWORK_WIFI, AndroidDeviceState.networkState());
        assertTrue(AppActivity.isWifi());
        assertEquals(memory.availMem, AndroidDeviceState.availableMemory());
        assertEquals(memory.totalMem, AndroidDeviceState.totalMemory());
        // No cutout is set in this test, so no notch is expected.
        assertFalse(AndroidDeviceState.hasNotchScreen());
        // The expected height is the framework's own status_bar_height dimension.
        int bar = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(bar), AndroidDeviceState.GetStatusHeight());
        // The version name and version code are expected to be 1.0 and 1 in the test build.
        assertEquals("1.0", AppActivity.getAppVersion(false));
        assertEquals("1", AppActivity.getAppVersion(true));
        assertEquals("460001234567890", AppActivity.getCarrier());
        assertEquals("02:1a:2b:3c:4d:5e", AppActivity.getMacAddress());
        assertEquals("192.168.1.20", AppActivity.getLocalIpAddress());
        assertEquals("release", game.get().getPublishModel());
    }

    @Test
    public void smallPackageDownloadsTheRestThenLoadsIt() {
        game = Game.start();
        // The launch is expected to start as a small package with a positive remaining size; once
        // the download finishes, the downloaded size must equal that total and msdkconfig.ini must
        // exist under files/lebian.
        assertTrue(Platform.isSmallPkg());
        long total = Platform.getTotalSize();
        assertTrue(total > 0);
        Platform.openDownload();
        Game.until("download", Platform::isDownloadFinished);
        assertEquals(total, Platform.getCurrentDlSize());
        assertTrue(new File(app.getFilesDir(), "lebian/msdkconfig.ini").isFile());
        // twiceLoad loads the downloaded content, after which the package no longer counts as
        // small.
        Platform.twiceLoad();
        assertFalse(Platform.isSmallPkg());
    }

    @Test
    public void crashCodesLocalNotificationsPayAndBrowser() {
        game = Game.start();
        // Code 501 is expected to throw a RuntimeException, while an unmatched code such as 7
        // returns quietly.
        assertThrows(RuntimeException.class, () -> Platform.pushDataCPlusToJava(501, ""));
        Platform.pushDataCPlusToJava(7, "not a crash code");

        // Trigger times are given in Unix seconds and the alarm is expected in milliseconds, so
        // one hour after t seconds becomes (t+3600)*1000.
        long at = System.currentTimeMillis() / 1000 + 3600;
        // The text is passed as UTF-8 bytes, and the posted notification must show it decoded.
        AndroidLocalNotification.scheduleNotification(at, "城战开始".getBytes(StandardCharsets.UTF_8), true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at * 1000, alarm.getTriggerAtMs());
        // Firing the alarm and then idling the looper lets the notification be posted before it is
        // read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("城战开始", posted.extras.getString(Notification.EXTRA_TEXT));
        // The first posted notification must carry a count of 1.
        assertEquals(1, posted.number);
        // A second pending alarm is added, so clearNotifications is checked against both a posted
        // notification and a scheduled alarm.
        AndroidLocalNotification.scheduleNotification(at + 60, "b".getBytes(StandardCharsets.UTF_8), false);
        AndroidLocalNotification.clearNotifications();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // pay is expected to log "start pay" under the MTC PAY tag once the main looper runs.
        Platform.pay(1, "60");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start pay", ShadowLog.getLogsForTag("MTC PAY").get(0).msg);

        String page = "https://help.game.example/pay";
        // While no activity resolves the view intent, openURLDefault returns false.
        assertFalse(Platform.openURLDefault(page));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for this exact view intent makes the same call succeed and start
        // an activity with the page as its data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        assertTrue(Platform.openURLDefault(page));
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
