package com.netease.nimlib.sdk.rts.constant;

/** Stand-in for the NetEase NIM SDK (whiteboard): a session that no one answered in time. */
public enum RTSTimeOutEvent {
    OUTGOING_TIMEOUT
}
