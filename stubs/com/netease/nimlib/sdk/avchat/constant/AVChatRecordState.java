package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the NetEase NIM SDK: how a recorded call ended: answered, refused, missed or
 * cancelled (here no call is answered, so only the last two are made). */
public enum AVChatRecordState {
    Success, Rejected, Missed, Canceled
}
