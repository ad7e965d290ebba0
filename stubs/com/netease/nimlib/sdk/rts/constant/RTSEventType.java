package com.netease.nimlib.sdk.rts.constant;

/** Stand-in for the NetEase NIM SDK (whiteboard): the callee's answers. */
public enum RTSEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ONLINE_CLIENT_ACK_AGREE
}
