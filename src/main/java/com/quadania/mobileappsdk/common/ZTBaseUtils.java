/*
 * Helpers that act through the activity held by IZTLibBase, so newInstance must have run before
 * any call. bindAccount stores the account in the SDK preferences and passes it to XGPushManager.
 * addLocalNotification schedules a notification on the main looper. getNoticeInfo collects the
 * app's active notifications and reports them to the game through sendMessage.
 */
package com.quadania.mobileappsdk.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Push account, local notifications and the notices in the status bar. */
public class ZTBaseUtils {
    public static final String PUSH_ACCOUNT = "push_account";
    /**
     * Used as both the id and the name of the notification channel on Android O and later.
     */
    private static final String CHANNEL = "evvenia_base_notice";

    /** Binds this device's pushes to the account, and keeps it for the push receipts. */
    public static void bindAccount(String account) {
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), PUSH_ACCOUNT, account);
        XGPushManager.bindAccount(IZTLibBase.getInstance().getContext(), account);
    }

    /** Posts a notification ("id", "title", "content") after "delay" seconds (default now). */
    public static void addLocalNotification(final Map<String, String> params) {
        final Context context = IZTLibBase.getInstance().getContext().getApplicationContext();
        // delay is in whole seconds; a non-numeric value throws NumberFormatException here, before
        // anything is scheduled.
        long delay = params.containsKey("delay") ? Long.parseLong(params.get("delay")) : 0;
        // A main-looper Handler lets this be called from any thread. The map is read only when the
        // task runs, so later changes to it take effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists does not fail, so it is done on every
                    // post.
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, CHANNEL);
                } else {
                    builder = new Notification.Builder(context);
                }
                builder.setContentTitle(params.get("title")).setContentText(params.get("content"))
                        .setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true);
                String id = params.get("id");
                // Without an id the notification uses id 0, so each post without an id replaces
                // the previous one, as do posts with equal ids.
                manager.notify(id == null ? 0 : Integer.parseInt(id), builder.build());
            }
        }, delay * 1000);
    }

    /** Sends the game message 81 "noticeInfo" with the app's notices now in the status bar. */
    public static void getNoticeInfo(Map<String, String> params) throws Exception {
        Context context = IZTLibBase.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray notices = new JSONArray();
        // getActiveNotifications returns only this app's notifications and needs API 23 or later.
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            JSONObject notice = new JSONObject();
            notice.put("id", sbn.getId());
            // Adding "" turns a missing title or text into the string "null".
            notice.put("title", sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + "");
            notice.put("content", sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + "");
            notices.put(notice);
        }
        JSONObject msgObj = new JSONObject();
        msgObj.put("notices", notices);
        ZTMessage message = new ZTMessage();
        message.put("type", "noticeInfo");
        message.put("msg", msgObj);
        IZTLibBase.getInstance().sendMessage(81, message);
    }
}
