package net.eltatra.doctor.session.viewholder;

import net.eltatra.doctor.session.extension.GuessAttachment;

import uikit.session.viewholder.MsgViewHolderBase;

/** A throw of rock, scissors or paper. */
public class GuessViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return ((GuessAttachment) message.getAttachment()).getValue().getDesc();
    }
}
