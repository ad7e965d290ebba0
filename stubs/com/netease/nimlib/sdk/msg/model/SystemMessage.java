package com.netease.nimlib.sdk.msg.model;

/**
 * Stand-in for the NetEase NIM SDK: a request kept for an account (a team invitation or application,
 * a friend request): the team or account it is about, and who sent it.
 */
public class SystemMessage {

    private final String targetId;

    private final String fromAccount;

    public SystemMessage(String targetId, String fromAccount) {
        this.targetId = targetId;
        this.fromAccount = fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }
}
