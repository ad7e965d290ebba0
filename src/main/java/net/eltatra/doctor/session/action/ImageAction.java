package net.eltatra.doctor.session.action;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

import net.eltatra.doctor.R;

/** Picks a picture from the device and sends it as a picture message. */
public class ImageAction extends FileAction {

    public ImageAction() {
        super(R.drawable.chat_tool_photo, R.string.input_panel_photo, "image/*");
    }

    @Override
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
    }
}
