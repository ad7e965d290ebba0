package com.netease.nimlib.sdk.rts.model;

/** Stand-in for the NetEase NIM SDK (whiteboard): session options (nothing is recorded here). */
public class RTSOptions {

    public RTSOptions setRecordAudioTun(boolean record) {
        return this;
    }

    public RTSOptions setRecordTCPTun(boolean record) {
        return this;
    }
}
