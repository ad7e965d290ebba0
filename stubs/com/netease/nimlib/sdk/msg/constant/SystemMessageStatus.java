package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: a system message not yet answered (init), agreed to (passed), refused (declined),
 * left unanswered (ignored) or out of date (expired). */
public enum SystemMessageStatus {
    init, passed, declined, ignored, expired
}
