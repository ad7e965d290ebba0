package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NetEase NIM SDK: a video that a message carries (kept at the sender's path, as a file). */
public class VideoAttachment extends FileAttachment {

    public VideoAttachment(String path, String displayName) {
        super(path, displayName);
    }
}
