package net.eltatra.doctor.session.extension;

/** A message that is gone once read; it may not be forwarded. */
public class CardAttachment extends CustomAttachment {

    public CardAttachment() {
        super(TYPE_CARD);
    }
}
