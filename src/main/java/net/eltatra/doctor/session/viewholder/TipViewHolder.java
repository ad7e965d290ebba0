package net.eltatra.doctor.session.viewholder;

import uikit.session.viewholder.MsgViewHolderBase;

/** A notice in the conversation (a tip attachment): its text. */
public class TipViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return message.getContent();
    }
}
