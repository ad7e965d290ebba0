package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase NIM SDK: audio and video calls from the signed-in account. No callee's
 * device ever answers here, so a call rings until it times out (after TIMEOUT_MILLIS on the main looper,
 * told to the timeout observers). Hanging up ends it unanswered, and the call is then recorded in the
 * session on both sides, as a message with an AVChatAttachment: missed after a timeout, canceled before.
 */
public class AVChatManager {

    public static final long TIMEOUT_MILLIS = 45000;

    private static final AVChatManager instance = new AVChatManager();

    private final List<Observer<AVChatTimeOutEvent>> timeoutObservers = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String callee;

    private AVChatType type;

    private boolean timedOut;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            NimLocal.emit(timeoutObservers, AVChatTimeOutEvent.OUTGOING_TIMEOUT);
        }
    };

    public static AVChatManager getInstance() {
        return instance;
    }

    public void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean register) {
        NimLocal.observe(timeoutObservers, observer, register);
    }

    public void call(String account, AVChatType type) {
        callee = account;
        this.type = type;
        timedOut = false;
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public void hangUp() {
        handler.removeCallbacks(timeout);
        if (callee == null) {
            return;
        }
        IMMessage record = new IMMessage(null, callee, SessionTypeEnum.P2P, MsgTypeEnum.avchat, "",
                new AVChatAttachment(type, timedOut ? AVChatRecordState.Missed : AVChatRecordState.Canceled));
        record.setFromAccount(NimLocal.account);
        NIMClient.getService(MsgService.class).saveMessageToLocal(record, true);
        NimLocal.listOf(NimLocal.messages, callee).add(record.receivedIn(NimLocal.account, record.getAttachment()));
        callee = null;
    }
}
