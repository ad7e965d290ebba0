package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the NetEase NIM SDK: the team fields that the app sets. */
public enum TeamFieldEnum {
    Name, Extension
}
