package net.eltatra.doctor.session.viewholder;

import uikit.session.viewholder.MsgViewHolderBase;

/** The record of an audio or video call. */
public class AvChatViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return "[网络通话] " + message.getContent();
    }
}
