package uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** What the app adds to the recent conversations: digests, taps, and news of the list and its unread total. */
public interface RecentItemListener {

    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** The digest of an attachment of the app's, or null for the message's own. */
    String getDigestOfAttachment(MsgAttachment attachment);

    /** The digest of a tip message, or null for the message's own. */
    String getDigestOfTipMsg(RecentContact recent);
}
