package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Stand-in for the NetEase NIM SDK: a notification that is not kept as a message. It reaches the
 * receiver's observers when the receiver is signed in, or at its next sign-in unless it is for online
 * users only. With push on, an account that is not signed in gets its apns text in the status bar (NimLocal.showPush).
 */
public class CustomNotification {

    private String sessionId;
    private String content;
    private String fromAccount;
    private boolean sendToOnlineUserOnly = true;
    private CustomNotificationConfig config;
    private String apnsText;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Notifications go to the account that the session id names. */
    public void setSessionType(SessionTypeEnum sessionType) {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public boolean isSendToOnlineUserOnly() {
        return sendToOnlineUserOnly;
    }

    public void setSendToOnlineUserOnly(boolean sendToOnlineUserOnly) {
        this.sendToOnlineUserOnly = sendToOnlineUserOnly;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }

    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public String getApnsText() {
        return apnsText;
    }

    public void setApnsText(String apnsText) {
        this.apnsText = apnsText;
    }
}
