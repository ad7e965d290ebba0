/*
 * Builds the preview text for a team conversation in the recent list, prefixing the message
 * description with the sender's team display name unless the sender is unknown, is the current
 * account, or the message is a notification.
 */
package uikit.recent.adapter;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import uikit.ChatAccountHolder;
import uikit.cache.TeamDataCache;

public class TeamRecentItem extends RecentViewItem {

	/**
	 * Delegates to the team cache singleton, so the result is whatever that cache holds for this
	 * team and account.
	 */
	private String getTeamUserDisplayName(String tid, String account) {
		return TeamDataCache.getInstance().getTeamMemberDisplayName(tid, account);
	}

	@Override
	protected String getContent() {
		String content = descOfMsg();

		String fromAccount = recent.getFromAccount();

		// 在下面三个条件下，不需要显示群成员昵称：
		// 1、from_account为空
		// 2、from_account就是自己
		// 3、消息attachment，是通知类型
		if (TextUtils.isEmpty(fromAccount)
				|| fromAccount.equals(ChatAccountHolder.getAccount())
				|| recent.getAttachment() instanceof NotificationAttachment) {
			return content;
		} else {
			// For example, account a1 sending Hello in team t1 gives the cache's name for a1 in
			// t1, a colon, then Hello.
			return getTeamUserDisplayName(recent.getContactId(), fromAccount) + ": " + content;
		}
	}
}
