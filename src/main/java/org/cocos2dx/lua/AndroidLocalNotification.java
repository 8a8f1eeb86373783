/*
 * Schedules local notifications through AlarmManager and posts them when the alarms fire. The
 * static scheduleNotification and clearNotifications delegate to the instance the constructor
 * stores, and do nothing before one exists. Each alarm takes the next value of the static
 * notificationID counter, which serves both as the PendingIntent request code and later as the
 * notification id. That shared id is what lets a clear rebuild and cancel every alarm issued in
 * this process.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidLocalNotification {

  private SimpleDateFormat m_formatDate = new SimpleDateFormat("yyyyMMdd");
  private SimpleDateFormat m_formatHour = new SimpleDateFormat("HH");
  private SimpleDateFormat m_formatMin = new SimpleDateFormat("mm");

  /**
   * This is the next id to hand out, and it only grows. For example, after three schedules the ids
   * 23387 to 23389 are taken and the counter holds 23390.
   */
  static int notificationID = 23387;
  private static final int FIRST_NOTIFICATION_ID = notificationID;

  private AppActivity app = null;

  public AndroidLocalNotification(AppActivity a) {
    s_instance = this;
    app = a;
  }

  public static final void clearNotifications() {
    if ( s_instance != null )
      s_instance._clearNotifications();
  }

  private void _clearNotifications() {
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // A rebuilt PendingIntent matches a scheduled one by request code and target component,
    // because extras are ignored in the match, so an empty intent is enough to cancel each alarm.
    // The counter is not reset, so later clears walk the whole range again, and then every shown
    // notification is removed.
    for (int id = FIRST_NOTIFICATION_ID; id < notificationID; id++) {
      am.cancel(pending(id, new Intent(app, Receiver.class)));
    }
    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  private PendingIntent pending(int id, Intent intent) {
    // FLAG_UPDATE_CURRENT puts the new extras on an existing matching PendingIntent.
    // FLAG_IMMUTABLE stops whoever fires it from filling in the intent.
    return PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static final void scheduleNotification(long timeStamp, byte[] content, boolean addCount) {
    if ( s_instance != null )
      s_instance._scheduleNotification(timeStamp, content, addCount);
  }

  /**
   * timeStamp is in seconds, as the game's clock counts. The alarm wakes Receiver at that time,
   * which posts the text under the app's name; addCount numbers it after those already shown.
   */
  private void _scheduleNotification(long timeStamp, byte[] contentUTF, boolean addCount) {
    // Converts seconds to the milliseconds Date expects. For example, a timeStamp of 90 becomes
    // 90000.
    Date at = new Date(timeStamp * 1000);
    // The three formatters only build this log line, using the device's default time zone.
    Log.d("AndroidLocalNotification", "schedule " + notificationID + " at " + m_formatDate.format(at)
        + " " + m_formatHour.format(at) + ":" + m_formatMin.format(at));
    Intent intent = new Intent(app, Receiver.class)
        .putExtra("id", notificationID)
        .putExtra("text", new String(contentUTF, StandardCharsets.UTF_8))
        .putExtra("addCount", addCount);
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP fires at wall-clock time and wakes the device. The post-increment gives the
    // current id to this alarm and advances the counter for the next call.
    am.set(AlarmManager.RTC_WAKEUP, at.getTime(), pending(notificationID++, intent));
  }

  /** Posts a scheduled notification when its alarm goes off. */
  public static class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The channel must exist before the builder posts to it. Creating it on every delivery
      // covers the first one, and recreating an existing channel id does not duplicate it.
      nm.createNotificationChannel(new NotificationChannel("local", "local", NotificationManager.IMPORTANCE_DEFAULT));
      CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
      Notification.Builder b = new Notification.Builder(context, "local")
          .setSmallIcon(android.R.drawable.sym_def_app_icon)
          .setContentTitle(title)
          .setContentText(intent.getStringExtra("text"))
          .setAutoCancel(true);
      if (intent.getBooleanExtra("addCount", false)) {
        // The badge counts the notifications already showing plus this one. For example, two
        // active notifications give 3.
        b.setNumber(nm.getActiveNotifications().length + 1);
      }
      // The scheduled id becomes the notification id, so each alarm posts its own entry. If the
      // extra is missing, 0 is used.
      nm.notify(intent.getIntExtra("id", 0), b.build());
    }
  }

  static AndroidLocalNotification s_instance = null;

}
