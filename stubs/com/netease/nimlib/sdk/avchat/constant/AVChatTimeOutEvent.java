package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NetEase NIM SDK: why a call timed out (here only ever: no one answered an outgoing call). */
public enum AVChatTimeOutEvent {
    OUTGOING_TIMEOUT
}
