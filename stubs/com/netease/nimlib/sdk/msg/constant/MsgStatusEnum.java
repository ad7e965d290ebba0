package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: the state of a message (a received one is unread until read). */
public enum MsgStatusEnum {
    success, unread, read
}
