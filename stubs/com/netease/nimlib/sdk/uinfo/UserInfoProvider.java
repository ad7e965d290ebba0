package com.netease.nimlib.sdk.uinfo;

/** Stand-in for the NetEase NIM SDK: the profile of an account as the UI shows it. */
public interface UserInfoProvider {

    interface UserInfo {

        String getAccount();
    }
}
