package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NetEase NIM SDK: the kind of an audio or video call. */
public enum AVChatType {
    AUDIO, VIDEO
}
