package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.rts.constant.RTSTunType;

/** Stand-in for the NetEase NIM SDK (whiteboard): the state of a session's channels. */
public interface RTSChannelStateObserver {

    void onConnectResult(RTSTunType tunType, int code);

    void onChannelEstablished(RTSTunType tunType);

    void onDisconnectServer(RTSTunType tunType);

    void onNetworkStatusChange(RTSTunType tunType, int status);

    void onError(RTSTunType tunType, int code);

    void onRecordInfo(RTSTunType tunType, String file);
}
