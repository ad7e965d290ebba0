package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** Stand-in for the NetEase NIM SDK: the profile that NIM keeps for an account. */
public interface NimUserInfo extends UserInfoProvider.UserInfo {
}
