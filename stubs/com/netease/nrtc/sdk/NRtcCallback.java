/*
 * Lists the channel events an implementer handles: joins and leaves, media, network, errors and
 * recording.
 */
package com.netease.nrtc.sdk;

/** Stand-in for the NetEase NRTC SDK: what a channel reports, on the main looper. */
public interface NRtcCallback {

    void onJoinedChannel(long uid, String channelName, String info);

    void onLeftChannel(SessionStats stats);

    void onTakeSnapshotResult(long uid, boolean success, String file);

    void onUserJoined(long uid);

    void onUserLeft(long uid, int reason);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    void onUserChangeMode(long uid, int mode);

    void onError(int error, int extendType);

    void onDeviceEvent(long uid, int code, String desc);

    void onConnectionTypeChanged(int netType, int extendType);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onNetworkQuality(long uid, int quality);

    void onCallEstablished();

    void onRecordEnd(String[] files, int event);

    void onUserRecordStatusChange(long uid, boolean enable);
}
