package com.netease.nrtc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the NetEase NRTC SDK: a video consultation channel, a device and media service. Joining
 * is reported as joined and established and leaving as left; no one else joins, no camera or
 * microphone is used, and the surfaces show nothing. Mute, role and recording flags are kept.
 */
public class NRtc {

    private final Context context;
    private final NRtcCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Long> audioMuted = new HashSet<>();
    private final Set<Long> videoMuted = new HashSet<>();
    private int role;
    private boolean recording;

    private NRtc(Context context, NRtcCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static NRtc create(Context context, NRtcCallback callback, NRtcOptional optional) {
        return new NRtc(context, callback);
    }

    /**
     * The app key and token are not checked here; the real SDK needs valid ones to join.
     */
    public void joinChannel(String appKey, String token, final String channelName, final long uid, int mode,
                            boolean multiUser, int role) {
        this.role = role;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onJoinedChannel(uid, channelName, null);
                callback.onCallEstablished();
            }
        });
    }

    public void leaveChannel() {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLeftChannel(new SessionStats());
            }
        });
    }

    /**
     * Releases nothing here; the real SDK frees the engine's resources.
     */
    public void dispose() {
    }

    public void switchCamera() {
    }

    /**
     * Fixed false here; the real SDK reports whether the device has more than one camera.
     */
    public boolean hasMultipleCameras() {
        return false;
    }

    public boolean audioStreamMuted(long uid) {
        return audioMuted.contains(uid);
    }

    public void muteAudioStream(long uid, boolean mute) {
        if (mute) {
            audioMuted.add(uid);
        } else {
            audioMuted.remove(uid);
        }
    }

    public boolean videoStreamMuted(long uid) {
        return videoMuted.contains(uid);
    }

    public void muteVideoStream(long uid, boolean mute) {
        if (mute) {
            videoMuted.add(uid);
        } else {
            videoMuted.remove(uid);
        }
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isLocalRecording() {
        return recording;
    }

    public void startLocalRecording() {
        recording = true;
    }

    public void stopLocalRecording() {
        recording = false;
    }

    public void switchRender(long uid1, long uid2) {
    }

    /** There are no frames here, so a snapshot fails. */
    public void takeSnapshot(final long uid) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onTakeSnapshotResult(uid, false, null);
            }
        });
    }

    public SurfaceView getSurfaceRender(long uid) {
        return new SurfaceView(context);
    }
}
