package com.netease.nimlib.sdk.friend.model;

import com.netease.nimlib.sdk.friend.constant.VerifyType;

/** Stand-in for the NetEase NIM SDK: a request to add a friend. */
public class AddFriendData {

    private final String account;

    private final VerifyType verifyType;

    private final String msg;

    public AddFriendData(String account, VerifyType verifyType, String message) {
        this.account = account;
        this.verifyType = verifyType;
        this.msg = message;
    }

    public AddFriendData(String account, VerifyType verifyType) {
        this(account, verifyType, null);
    }

    public String getAccount() {
        return account;
    }

    public VerifyType getVerifyType() {
        return verifyType;
    }

    /** The text typed with the request. */
    public String getMsg() {
        return msg;
    }
}
