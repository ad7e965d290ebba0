/*
 * Adds a contact-card tool that opens AllUserPickerActivity for a result. When the picker returns,
 * the static notifier reads the picked "targetid" and sends it as an IdCardMessage to the current
 * chat target. sendIdCard starts an async insert whose handler broadcasts send and add actions for
 * a group or one-to-one chat, then writes the session row at once without waiting. The manager
 * used in every step is the static one set by the newest constructor.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.picker.AllUserPickerActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;

/**
 * 发送名片
 */
public class UserCardPlugin extends MessagePlugin {

	/**
	 * Public, static and not final; the notifier compares against it, so changing it changes which
	 * results are handled.
	 */
	public static int REQUEST_CODE = 10121;
	/**
	 * Set by every constructor; sendIdCard and its async handler read it when they run.
	 */
	private static PluginManager manager = null;

	public UserCardPlugin(PluginManager manager) {
		super(manager);
		UserCardPlugin.manager = manager;
		// Registers the shared notifier only when containsNotifier does not already report it.
		if(!manager.containsNotifier(notifier))
			manager.addResultChangedNotifier(notifier);
	}

	@Override
	protected int getEntranceBtnImg() {
		return R.drawable.chat_tool_card;
	}

	@Override
	public void onEntranceClick() {
		Intent intent = IntentManager.createIntent(manager.getContext(),
				AllUserPickerActivity.class);
		IntentManager.startIntentForResult((Activity) manager.getContext(),
				intent, REQUEST_CODE);
	}

	@Override
	protected String getEntanceText() {
		return "名片";
	}

	private static PluginManager.ResultChangedNotifier notifier = new PluginManager.ResultChangedNotifier() {

		@Override
		public void notifyResultChanged(int requestCode, int resultCode,
				Intent data) {
			// resultCode is not checked; a result with null data is ignored.
			if (requestCode == REQUEST_CODE && data != null) {
				String dpnumber = data.getStringExtra("targetid");
				// The picked id is sent as-is, even if the "targetid" extra is absent and it is
				// null.
				sendIdCard(manager.getTarget(), dpnumber);
			}
		}

	};

	private static void sendIdCard(String to, String user) {
		
		// A millisecond timestamp id shared by the message, the broadcasts and the session.
		final String lastId=String.valueOf(System.currentTimeMillis());
		IdCardMessage message = new IdCardMessage();
		message.setFrom(AppUtils.getInstance().getCurrentUser());
		message.setTo(to);
		message.setData(user);
		message.setMessageId(lastId);
		message.setIsread(1);
		// A null group id makes this a one-to-one card.
		message.setGroupId(manager.getTargetGroup());
		message.setTime(new Date().getTime());
		InsertMessageTask insertMessageTask = new InsertMessageTask();
		insertMessageTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

					@Override
					public void handle(Boolean result) {
						// Re-reads manager.getTargetGroup() when the handler runs rather than
						// using the group id stored on the message.
						if (manager.getTargetGroup() != null) {
							Intent send_Intent = new Intent(
									Actions.ACTION_SNED_GROUP_MESSAGE);
							send_Intent.putExtra("MessageID", lastId);
							manager.getContext().sendOrderedBroadcast(send_Intent, null);
							// 广播添加新会话
							Intent intent = new Intent(
									Actions.GROUPMESSAGE_ADD_ACTION);
							intent.putExtra("messageID", lastId);
							manager.getContext().sendOrderedBroadcast(intent, null);
						} else {
							 Intent send_Intent = new Intent(Actions.ACTION_SNEDMESSAGE);
							 send_Intent.putExtra("MessageID",lastId);
							 manager.getContext().sendOrderedBroadcast(send_Intent, null);
							 // 广播添加新会话
							 Intent intent =new
							 Intent("net.eltatra.doctor.action.MESSAGE_ADD");
							 intent.putExtra("messageID", lastId);
							 manager.getContext().sendOrderedBroadcast(intent, null);
						}

					}
				});
		// The session below is written without waiting for the insert.
		AsyncTaskUtils.execute(insertMessageTask, message);
		Session session = new Session();
		session.setLastMessageId(lastId);
		session.setPriority(message.getTime());
		if (manager.getTargetGroup() != null) {
			session.setSessionType(SessionType.GROUP_CHAT);
			try {
				// Falls back to the group id when the name is blank or the lookup throws.
				session.setSessionName(new GroupInfoDaoImpl()
						.getChatGroupByGroupId(message.getGroupId())
						.getGroupName());
				if (StringUtils.isNullOrBlank(session.getSessionName()))
					session.setSessionName(message.getGroupId());
			} catch (Exception e) {
				session.setSessionName(message.getGroupId());
			}
		} else {
			session.setSessionType(SessionType.CHAT);
			// A one-to-one chat is named after the target user; the name stays empty if this
			// lookup throws.
			try {
				UserDaoImpl userDao = new UserDaoImpl();
				session.setSessionName(userDao.getUserName(manager.getTarget()));
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// Target id is the chat target for both group and one-to-one sessions.
		session.setTargetId(manager.getTarget());
		
		// Session text is the card's user id.
		session.setSessionText(message.getData());
		session.setMessageType(message.getMessageType());
		SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
		sessionDaoImpl.addSession(session);
	}

	/**
	 * Nothing to clear.
	 */
	@Override
	protected void reset() {
		
	}
}
