package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NetEase NIM SDK (whiteboard): data received on a channel (none is, here). */
public interface RTSTunData {

    byte[] getData();

    int getLength();
}
