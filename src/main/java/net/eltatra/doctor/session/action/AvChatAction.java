/*
 * Places a call of the type fixed at construction to the session's account, and shows a dialog
 * that cannot be cancelled while it rings. The timeout observer and the hang-up button both end in
 * hangUp. hangUp unregisters the observer, hangs up and dismisses the dialog, so the observer is
 * removed on either path.
 */
package net.eltatra.doctor.session.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import net.eltatra.doctor.R;

import uikit.session.action.BaseAction;

/**
 * An audio or video call with the other account: a dialog shows while it rings, until the caller hangs
 * up or no one answers in time. The call's record then shows in the conversation on both sides.
 */
public class AvChatAction extends BaseAction {

    /**
     * This is audio or video. Any type other than AUDIO gets the video icon and title.
     */
    private final AVChatType type;

    public AvChatAction(AVChatType type) {
        super(type == AVChatType.AUDIO ? R.drawable.chat_tool_audio_call : R.drawable.chat_tool_video_call,
                type == AVChatType.AUDIO ? R.string.input_panel_audio_call : R.string.input_panel_video_call);
        this.type = type;
    }

    @Override
    public void onClick() {
        // A one-slot array lets the observer and the button, both created before the dialog
        // exists, reach the dialog later. The slot is filled before the observer is registered, so
        // a timeout always finds it set.
        final AlertDialog[] calling = new AlertDialog[1];
        final Observer<AVChatTimeOutEvent> timeout = new Observer<AVChatTimeOutEvent>() {
            @Override
            public void onEvent(AVChatTimeOutEvent event) {
                Toast.makeText(getActivity(), "对方无人接听", Toast.LENGTH_SHORT).show();
                // It passes itself, so the observer removed is the same one that was registered.
                hangUp(this, calling[0]);
            }
        };
        calling[0] = new AlertDialog.Builder(getActivity())
                .setTitle(getTitleId())
                .setMessage("正在呼叫，等待对方接听…")
                .setCancelable(false)
                .setNegativeButton("挂断", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hangUp(timeout, calling[0]);
                    }
                })
                .show();
        // The observer is registered before the call starts, so it is in place when the call
        // begins.
        AVChatManager.getInstance().observeTimeoutNotification(timeout, true);
        AVChatManager.getInstance().call(getAccount(), type);
    }

    private static void hangUp(Observer<AVChatTimeOutEvent> timeout, AlertDialog calling) {
        AVChatManager.getInstance().observeTimeoutNotification(timeout, false);
        AVChatManager.getInstance().hangUp();
        calling.dismiss();
    }
}
