package net.eltatra.doctor.session.extension;

/** A notice in the conversation rather than something a member said; the message's content tells it. */
public class TipAttachment extends CustomAttachment {

    public TipAttachment() {
        super(TYPE_TIP);
    }
}
