package com.netease.nimlib.sdk.rts.constant;

/** Stand-in for the NetEase NIM SDK (whiteboard): the channels of a session. */
public enum RTSTunType {
    AUDIO, TCP
}
