package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/** Stand-in for the NetEase NIM SDK (whiteboard): the callee's answer from another of its clients. */
public interface RTSOnlineAckEvent {

    int getClientType();

    RTSEventType getEvent();
}
