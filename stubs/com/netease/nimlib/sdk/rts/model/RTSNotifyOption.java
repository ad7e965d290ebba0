package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NetEase NIM SDK (whiteboard): the push sent to an offline callee (no push here). */
public class RTSNotifyOption {

    public String apnsContent;

    public String extendMessage;
}
