package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NetEase NIM SDK (whiteboard): a control command from the other side. */
public interface RTSControlEvent {

    String getCommandInfo();
}
