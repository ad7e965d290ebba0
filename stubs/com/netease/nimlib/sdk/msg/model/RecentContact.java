package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Stand-in for the NetEase NIM SDK: a session in the recent contacts, with its last message. */
public class RecentContact {

    private final IMMessage recent;

    private final int unreadCount;

    /**
     * In the NIM SDK, RecentContact is an interface that the SDK supplies. This stub is a class
     * built from one message, and its unread count stays fixed once it is made.
     */
    public RecentContact(IMMessage recent, int unreadCount) {
        this.recent = recent;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return recent.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return recent.getSessionType();
    }

    public String getRecentMessageId() {
        return recent.getUuid();
    }

    public String getFromAccount() {
        return recent.getFromAccount();
    }

    public MsgTypeEnum getMsgType() {
        return recent.getMsgType();
    }

    public String getContent() {
        return recent.getContent();
    }

    public MsgAttachment getAttachment() {
        return recent.getAttachment();
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
