package net.eltatra.doctor.session.viewholder;

import uikit.session.viewholder.MsgViewHolderBase;

/** A message that is gone once read. */
public class CardViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return "[阅后即焚]";
    }
}
