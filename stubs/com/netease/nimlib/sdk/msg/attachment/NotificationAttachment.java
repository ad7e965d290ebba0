package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NetEase NIM SDK: the base of team notification attachments. */
public abstract class NotificationAttachment implements MsgAttachment {
}
