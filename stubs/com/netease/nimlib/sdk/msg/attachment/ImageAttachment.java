package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NetEase NIM SDK: a picture that a message carries (kept at the sender's path, as a file). */
public class ImageAttachment extends FileAttachment {

    public ImageAttachment(String path, String displayName) {
        super(path, displayName);
    }
}
