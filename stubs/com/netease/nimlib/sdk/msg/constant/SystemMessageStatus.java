package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: a system message not yet answered (init), agreed to (passed) or refused (declined). */
public enum SystemMessageStatus {
    init, passed, declined
}
