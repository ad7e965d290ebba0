package net.eltatra.doctor.session.action;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

import net.eltatra.doctor.R;

/** Picks a video from the device and sends it as a video message. */
public class VideoAction extends FileAction {

    public VideoAction() {
        super(R.drawable.chat_tool_video, R.string.input_panel_video, "video/*");
    }

    @Override
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, file.getName());
    }
}
