package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NetEase NIM SDK (whiteboard): the other side hung up. */
public interface RTSCommonEvent {
}
