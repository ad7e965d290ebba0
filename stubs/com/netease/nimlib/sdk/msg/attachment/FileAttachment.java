package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NetEase NIM SDK: a file that a message carries (files go nowhere here: the
 * attachment keeps the sender's path).
 */
public class FileAttachment implements MsgAttachment {

    private final String path;

    private final String displayName;

    public FileAttachment(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("path", path).put("name", displayName).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
