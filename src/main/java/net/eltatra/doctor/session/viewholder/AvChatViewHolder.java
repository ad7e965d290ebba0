package net.eltatra.doctor.session.viewholder;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

import uikit.session.viewholder.MsgViewHolderBase;

/** The record of an audio or video call: its kind and how it ended. */
public class AvChatViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        AVChatAttachment call = (AVChatAttachment) message.getAttachment();
        return (call.getType() == AVChatType.AUDIO ? "[语音通话] " : "[视频通话] ")
                + (call.getState() == AVChatRecordState.Canceled ? "已取消"
                : call.getState() == AVChatRecordState.Success ? "已接听"
                : call.getState() == AVChatRecordState.Rejected ? "已拒绝" : "未接听");
    }
}
