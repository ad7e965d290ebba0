package net.eltatra.doctor.session.viewholder;

import java.util.Map;

import uikit.session.viewholder.MsgViewHolderBase;

/** A tip message from the server: the text its remote extension carries, else its content. */
public class TipMsgViewHolder extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        Map<String, Object> extension = message.getRemoteExtension();
        return extension != null && extension.get("content") != null ? (String) extension.get("content") : message.getContent();
    }
}
