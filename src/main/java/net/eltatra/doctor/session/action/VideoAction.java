package net.eltatra.doctor.session.action;

import net.eltatra.doctor.R;

/** Picks a video from the device and sends it. */
public class VideoAction extends FileAction {

    public VideoAction() {
        super(R.drawable.chat_tool_video, R.string.input_panel_video, "video/*");
    }
}
