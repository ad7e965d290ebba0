package uikit.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import net.eltatra.doctor.R;

import uikit.ChatAccountHolder;
import uikit.cache.UserInfoCache;
import uikit.common.adapter.AbsViewHolder;
import uikit.common.ui.imageview.HeadImageView;

/**
 * One message of a conversation: the sender's head and name, and what the message says, which each
 * kind of message tells in its own way (getBody). A tap on the head goes to the session listener.
 */
public abstract class MsgViewHolderBase extends AbsViewHolder {

    protected IMMessage message;

    private HeadImageView head;
    private TextView name;
    private TextView body;

    @Override
    protected int getResId() {
        return R.layout.nim_message_item;
    }

    @Override
    protected void inflate() {
        head = (HeadImageView) findView(R.id.message_item_portrait);
        name = (TextView) findView(R.id.message_item_nickname);
        body = (TextView) findView(R.id.message_item_body);
    }

    @Override
    protected void refresh(Object item) {
        message = (IMMessage) item;
        head.loadBuddyAvatar(message.getFromAccount());
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatAccountHolder.getSessionListener().onAvatarClicked(context, message);
            }
        });
        name.setText(UserInfoCache.getInstance().getUserDisplayName(message.getFromAccount()));
        body.setText(getBody());
    }

    protected abstract CharSequence getBody();
}
