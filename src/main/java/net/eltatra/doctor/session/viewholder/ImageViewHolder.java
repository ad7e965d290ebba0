package net.eltatra.doctor.session.viewholder;

import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoader2;

import uikit.session.viewholder.MsgViewHolderBase;

/** A picture sent in the conversation: the picture itself. */
public class ImageViewHolder extends MsgViewHolderBase {

    private ImageView picture;

    @Override
    protected int getResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void inflate() {
        super.inflate();
        picture = (ImageView) findView(R.id.message_item_picture);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        picture.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(((ImageAttachment) message.getAttachment()).getPath()), picture);
    }

    @Override
    protected CharSequence getBody() {
        return null;
    }
}
