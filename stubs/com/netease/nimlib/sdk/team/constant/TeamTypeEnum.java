package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the NetEase NIM SDK: the kind of team the app makes (members join by invitation). */
public enum TeamTypeEnum {
    Advanced
}
