package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/** Stand-in for the NetEase NIM SDK (whiteboard): the callee's answer (no session is answered here). */
public interface RTSCalleeAckEvent {

    RTSEventType getEvent();

    boolean isTunReady();
}
