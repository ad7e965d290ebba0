package uikit.session.viewholder;

/** A text message, or any message whose kind has no holder of its own: its content. */
public class MsgViewHolderText extends MsgViewHolderBase {

    @Override
    protected CharSequence getBody() {
        return message.getContent();
    }
}
