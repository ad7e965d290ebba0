package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NetEase NIM SDK: how a recorded call ended (no call is answered here). */
public enum AVChatRecordState {
    Missed, Canceled
}
