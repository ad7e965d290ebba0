package com.netease.nimlib.sdk.rts.model;

import java.io.Serializable;

/** Stand-in for the NetEase NIM SDK (whiteboard): an incoming session. */
public interface RTSData extends Serializable {

    String getAccount();

    String getSessionId();
}
