package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: the transfer state of an attachment's file. */
public enum AttachStatusEnum {
    def, transferring, fail
}
