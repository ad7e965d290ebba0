package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the NetEase NIM SDK: the record of a call in a session, its kind and how it ended. */
public class AVChatAttachment implements MsgAttachment {

    private final AVChatType type;

    private final AVChatRecordState state;

    public AVChatAttachment(AVChatType type, AVChatRecordState state) {
        this.type = type;
        this.state = state;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", type.name()).put("state", state.name()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
