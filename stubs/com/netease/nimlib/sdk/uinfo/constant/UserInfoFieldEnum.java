package com.netease.nimlib.sdk.uinfo.constant;

/** Stand-in for the NetEase NIM SDK: the profile fields that the app sets. */
public enum UserInfoFieldEnum {
    Name, AVATAR
}
