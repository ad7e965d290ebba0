package net.eltatra.doctor.session.viewholder;

import uikit.session.viewholder.MsgViewHolderBase;

/** A file sent in the conversation. */
public class FileViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return "[文件] " + message.getContent();
    }
}
