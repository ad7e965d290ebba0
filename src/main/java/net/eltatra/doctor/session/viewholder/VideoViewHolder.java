package net.eltatra.doctor.session.viewholder;

import uikit.session.viewholder.MsgViewHolderBase;

/** A video sent in the conversation. */
public class VideoViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return "[视频] " + message.getContent();
    }
}
