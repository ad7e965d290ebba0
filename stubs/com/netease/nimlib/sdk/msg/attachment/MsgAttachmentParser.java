package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NetEase NIM SDK: makes the receiver's attachment of a custom message from its JSON. */
public interface MsgAttachmentParser {

    MsgAttachment parse(String json);
}
