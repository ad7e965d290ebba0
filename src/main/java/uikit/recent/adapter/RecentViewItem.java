/*
 * Row holder for one recent conversation. On each refresh it loads the head image and names the
 * row: a team from TeamDataCache, falling back to its id, and anyone else from UserInfoCache. It
 * then sets the last-message digest, and shows the unread count only when it is above zero.
 * Digests for custom and tip messages come from the RecentItemListener that the RecentAdapter
 * holds.
 */
package uikit.recent.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import net.eltatra.doctor.R;

import uikit.cache.TeamDataCache;
import uikit.cache.UserInfoCache;
import uikit.common.adapter.AbsViewHolder;
import uikit.common.ui.imageview.HeadImageView;
import uikit.recent.RecentItemListener;

/** One recent conversation: who it is with, what its last message says, and how many are unread. */
public class RecentViewItem extends AbsViewHolder {

    /**
     * Set on each refresh so that getContent and descOfMsg, including overrides in subclasses,
     * read the row's current conversation.
     */
    protected RecentContact recent;

    private HeadImageView head;
    private TextView name;
    private TextView content;
    private TextView unread;

    @Override
    protected int getResId() {
        return R.layout.nim_recent_item;
    }

    @Override
    protected void inflate() {
        head = (HeadImageView) findView(R.id.recent_item_portrait);
        name = (TextView) findView(R.id.recent_item_name);
        content = (TextView) findView(R.id.recent_item_content);
        unread = (TextView) findView(R.id.recent_item_unread);
    }

    @Override
    protected void refresh(Object item) {
        recent = (RecentContact) item;
        // This is also called for a team's id. It then shows a picture only if the friend store
        // knows that id; otherwise the default head shows.
        head.loadBuddyAvatar(recent.getContactId());
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance().getTeamById(recent.getContactId());
            // getTeamById queries NIM again when the team is not cached. The id is shown if the
            // team is still unknown.
            name.setText(team != null ? team.getName() : recent.getContactId());
        } else {
            name.setText(UserInfoCache.getInstance().getUserDisplayName(recent.getContactId()));
        }
        content.setText(getContent());
        unread.setText(String.valueOf(recent.getUnreadCount()));
        unread.setVisibility(recent.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected String getContent() {
        return descOfMsg();
    }

    /** The last message in a few words: the app's digest where it gives one, else the message's content. */
    protected String descOfMsg() {
        // The adapter must be a RecentAdapter. Its callback is used only for custom and tip
        // messages.
        RecentItemListener callback = ((RecentAdapter) adapter).getCallback();
        String digest = null;
        switch (recent.getMsgType()) {
            case image:
                return "[图片]";
            case video:
                return "[视频]";
            case location:
                return "[位置]";
            case avchat:
                return "[网络通话]";
            case file:
                return "[文件]";
            case custom:
                digest = callback.getDigestOfAttachment(recent.getAttachment());
                break;
            case tip:
                digest = callback.getDigestOfTipMsg(recent);
                break;
            default:
                break;
        }
        // Example: for a custom message whose digest the listener returns as null, the message's
        // own content is shown. Text messages always take this path.
        return digest != null ? digest : recent.getContent();
    }
}
