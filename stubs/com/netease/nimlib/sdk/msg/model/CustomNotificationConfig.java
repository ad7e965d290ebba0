package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the NetEase NIM SDK: push settings of a custom notification (enablePush: see NimLocal.showPush). */
public class CustomNotificationConfig {

    public boolean enablePush = true;

    public boolean enablePushNick = false;

    public boolean enableUnreadCount = true;
}
