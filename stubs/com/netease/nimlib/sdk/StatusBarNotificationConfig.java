package com.netease.nimlib.sdk;

/** Stand-in for the NetEase NIM SDK: the status bar notification setting (no notifications here). */
public class StatusBarNotificationConfig {
}
