package com.netease.nimlib.sdk.friend.constant;

/** Stand-in for the NetEase NIM SDK: how a friend is added (at once, or by a request to accept). */
public enum VerifyType {
    DIRECT_ADD, VERIFY_REQUEST
}
