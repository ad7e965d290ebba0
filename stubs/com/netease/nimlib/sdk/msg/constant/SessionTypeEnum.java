package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: the kind of a session. */
public enum SessionTypeEnum {
    P2P, Team, System
}
