/*
 * An immutable holder, filled by a single constructor call. ApiImpl.sendPushMessage copies all
 * seven fields into the JSON object it hands to the game, under the same names.
 */
package com.quadania.mobileappsdk.xgplugin.entity;

/**
 * One push for the game. msgType: 1 notification, 2 pass-through message.
 */
public class PushMessage {
    public final long msgId;
    public final String title;
    public final String content;
    public final String customContent;
    public final String activity;
    public final int notificationActionType;
    public final int msgType;

    public PushMessage(long msgId, String title, String content, String customContent, String activity,
                       int notificationActionType, int msgType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.msgType = msgType;
    }
}
