package org.cocos2dx.lua;

import java.text.SimpleDateFormat;

public class AndroidLocalNotification {

  private SimpleDateFormat m_formatDate = new SimpleDateFormat("yyyyMMdd");
  private SimpleDateFormat m_formatHour = new SimpleDateFormat("HH");
  private SimpleDateFormat m_formatMin = new SimpleDateFormat("mm");

  static int notificationID = 23387;

  private AppActivity app = null;

  public AndroidLocalNotification(AppActivity a) {
    s_instance = this;
    app = a;
  }

  /**
   * Both static entry points do nothing until an AndroidLocalNotification has been constructed.
   */
  public static final void clearNotifications() {
    if ( s_instance != null )
      s_instance._clearNotifications();
  }

  private void _clearNotifications() {
  }

  public static final void scheduleNotification(long timeStamp, byte[] content, boolean addCount) {
    if ( s_instance != null )
      s_instance._scheduleNotification(timeStamp, content, addCount);
  }

  private void _scheduleNotification(long timeStamp, byte[] contentUTF, boolean addCount) {
  }

  /**
   * This is set by the constructor. The last instance constructed wins.
   */
  static AndroidLocalNotification s_instance = null;

}
