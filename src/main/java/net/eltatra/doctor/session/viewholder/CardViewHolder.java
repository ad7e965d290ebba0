package net.eltatra.doctor.session.viewholder;

import net.eltatra.doctor.session.extension.CardAttachment;

import uikit.cache.UserInfoCache;
import uikit.session.viewholder.MsgViewHolderBase;

/** A doctor's card: the name of the account whose card it is. */
public class CardViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return "[名片] " + UserInfoCache.getInstance().getUserDisplayName(((CardAttachment) message.getAttachment()).getDpnumber());
    }
}
