package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: the kinds of message the app builds. */
public enum MsgTypeEnum {
    text, image, video, file, location, avchat, custom, tip
}
