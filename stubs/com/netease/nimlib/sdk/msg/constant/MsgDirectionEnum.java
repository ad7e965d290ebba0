package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: whether a message was sent or received by this account. */
public enum MsgDirectionEnum {
    Out, In
}
