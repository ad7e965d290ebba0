package com.netease.nimlib.sdk;

import android.app.Activity;

/**
 * Stand-in for the NetEase NIM SDK: the status bar notification setting: the screen a tap on a push opens and
 * the push's small icon (see NimLocal.showPush).
 */
public class StatusBarNotificationConfig {

    public Class<? extends Activity> notificationEntrance;

    public int notificationSmallIconId;
}
