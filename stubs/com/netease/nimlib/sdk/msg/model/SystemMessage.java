package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

/**
 * Stand-in for the NetEase NIM SDK: a request kept for an account (a team invitation or application,
 * a friend request): its kind, the team or account it is about, who sent it, and whether it was answered.
 */
public class SystemMessage {

    private static long lastId;

    private final long messageId = ++lastId;

    private final SystemMessageType type;

    private final String targetId;

    private final String fromAccount;

    private SystemMessageStatus status = SystemMessageStatus.init;

    private String content;

    public SystemMessage(SystemMessageType type, String targetId, String fromAccount) {
        this.type = type;
        this.targetId = targetId;
        this.fromAccount = fromAccount;
    }

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** The text the sender wrote with it (a friend request's message). */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }

    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }
}
