package net.eltatra.doctor.session.viewholder;

import net.eltatra.doctor.session.extension.ShakeAttachment;

import uikit.session.viewholder.MsgViewHolderBase;

/** A whiteboard session's start or end. */
public class ShakeViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return ((ShakeAttachment) message.getAttachment()).getContent();
    }
}
