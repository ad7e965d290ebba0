package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NetEase NIM SDK: the base of attachments that carry a file. */
public abstract class FileAttachment implements MsgAttachment {
}
