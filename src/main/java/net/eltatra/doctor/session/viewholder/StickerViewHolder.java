package net.eltatra.doctor.session.viewholder;

import net.eltatra.doctor.session.extension.StickerAttachment;

import uikit.session.viewholder.MsgViewHolderBase;

/** A sticker: its catalog and name (no sticker art is kept here). */
public class StickerViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        StickerAttachment sticker = (StickerAttachment) message.getAttachment();
        return "[贴图] " + sticker.getCatalog() + "/" + sticker.getChartlet();
    }
}
