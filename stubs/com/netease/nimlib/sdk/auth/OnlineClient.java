package com.netease.nimlib.sdk.auth;

/** Stand-in for the NetEase NIM SDK: another signed-in client of the same account (never one here). */
public interface OnlineClient {
}
