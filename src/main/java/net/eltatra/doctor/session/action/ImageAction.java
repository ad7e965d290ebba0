package net.eltatra.doctor.session.action;

import net.eltatra.doctor.R;

/** Picks a picture from the device and sends it. */
public class ImageAction extends FileAction {

    public ImageAction() {
        super(R.drawable.chat_tool_photo, R.string.input_panel_photo, "image/*");
    }
}
