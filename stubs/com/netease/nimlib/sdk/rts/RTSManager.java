package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the NetEase NIM SDK: whiteboard sessions, a device and media service. Only one account
 * is signed in per process, so a callee is never online: a session that is started fails with 11001
 * (callee offline), none ever comes in or connects, and so no event is ever reported to the observers.
 */
public class RTSManager {

    private static final RTSManager instance = new RTSManager();

    private static final int CALLEE_OFFLINE = 11001;

    public static RTSManager getInstance() {
        return instance;
    }

    public String start(String account, List<RTSTunType> tunTypes, RTSOptions options, RTSNotifyOption notifyOption,
                        RTSCallback<RTSData> callback) {
        fail(callback);
        return UUID.randomUUID().toString();
    }

    public void accept(String sessionId, RTSOptions options, RTSCallback<Boolean> callback) {
        fail(callback);
    }

    public void sendControlCommand(String sessionId, String command, RTSCallback<Void> callback) {
        fail(callback);
    }

    public void close(String sessionId, final RTSCallback<Void> callback) {
        if (callback != null) {
            NimLocal.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    private static void fail(final RTSCallback<?> callback) {
        NimLocal.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(CALLEE_OFFLINE);
            }
        });
    }

    /**
     * Ignored here; the real SDK mutes or unmutes the session's audio.
     */
    public void setMute(String sessionId, boolean mute) {
    }

    /**
     * Ignored here; the real SDK switches the session's audio output to or from the speaker.
     */
    public void setSpeaker(String sessionId, boolean speaker) {
    }

    /**
     * Registering keeps no observer here, unlike the real SDK; the same holds for each observe
     * method below.
     */
    public void observeOnlineAckNotification(String sessionId, Observer<RTSOnlineAckEvent> observer, boolean register) {
    }

    public void observeCalleeAckNotification(String sessionId, Observer<RTSCalleeAckEvent> observer, boolean register) {
    }

    public void observeHangUpNotification(String sessionId, Observer<RTSCommonEvent> observer, boolean register) {
    }

    public void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register) {
    }

    public void observeTimeoutNotification(String sessionId, Observer<RTSTimeOutEvent> observer, boolean register) {
    }

    public void observeControlNotification(String sessionId, Observer<RTSControlEvent> observer, boolean register) {
    }

    public void observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register) {
    }
}
