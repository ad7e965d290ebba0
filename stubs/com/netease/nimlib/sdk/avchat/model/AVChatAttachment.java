package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Stand-in for the NetEase NIM SDK: the record of a call in a session (no calls are made here). */
public abstract class AVChatAttachment implements MsgAttachment {
}
