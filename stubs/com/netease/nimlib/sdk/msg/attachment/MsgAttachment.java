package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Stand-in for the NetEase NIM SDK: what a message carries, sent as the JSON that toJson gives. */
public interface MsgAttachment extends Serializable {

    String toJson(boolean send);
}
