package net.eltatra.doctor.session.action;

import android.widget.Toast;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import net.eltatra.doctor.R;

import uikit.session.action.BaseAction;

/** An audio or video call with the other account. The app has no call screen, so a tap only says so. */
public class AvChatAction extends BaseAction {

    public AvChatAction(AVChatType type) {
        super(type == AVChatType.AUDIO ? R.drawable.chat_tool_audio_call : R.drawable.chat_tool_video_call,
                type == AVChatType.AUDIO ? R.string.input_panel_audio_call : R.string.input_panel_video_call);
    }

    @Override
    public void onClick() {
        Toast.makeText(getActivity(), "暂不支持网络通话", Toast.LENGTH_SHORT).show();
    }
}
