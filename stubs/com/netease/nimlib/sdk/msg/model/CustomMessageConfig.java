package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the NetEase NIM SDK: cloud settings of a custom message (there is no cloud here). */
public class CustomMessageConfig {

    public boolean enableHistory = true;

    public boolean enableRoaming = true;

    public boolean enableSelfSync = true;
}
