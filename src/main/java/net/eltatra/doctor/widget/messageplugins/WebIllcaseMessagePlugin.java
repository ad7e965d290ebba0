/*
 * Adds a web case-record tool that opens WebIllCaseActivity on a selection page for the current
 * user, with request code 511. The constructor registers its own anonymous notifier. When a result
 * carries a non-blank "id", the notifier sends it as a WebIllCaseMessage: an async insert whose
 * handler broadcasts once the insert finishes, followed by an immediate session write. The manager
 * used throughout is the one inherited from MessagePlugin.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;
import android.widget.Toast;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.WebIllCaseActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.constance.Actions;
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
 * 网页病历
 */
public class WebIllcaseMessagePlugin extends MessagePlugin {

	public WebIllcaseMessagePlugin(PluginManager manager) {
		super(manager);
		// Unlike the static notifiers in the sibling plugins, each instance adds a new anonymous
		// notifier, with no containsNotifier check.
		manager.addResultChangedNotifier(new PluginManager.ResultChangedNotifier() {

			@Override
			public void notifyResultChanged(int requestCode, int resultCode,
					Intent data) {
				// 511 must match the request code in onEntranceClick; resultCode is ignored and
				// extras are required.
				if (requestCode == 511 && data != null && data.getExtras() != null) {
					String guid = data.getExtras().getString("id");
					// A blank or missing "id" sends nothing.
					if(StringUtils.isNotBlank(guid)){
						// A millisecond timestamp id shared by the message, the broadcasts and the
						// session.
						final long lastId = System.currentTimeMillis();
						WebIllCaseMessage message = new WebIllCaseMessage();
						message.setData(guid);
						message.setTo(manager.getTarget());
						message.setFrom(AppUtils.getInstance()
								.getCurrentUser());
						message.setTime(new Date().getTime());
						message.setGroupId(manager.getTargetGroup());
						message.setMessageId(String.valueOf(lastId));
						message.setIsread(1);
						InsertMessageTask insertMessageTask = new InsertMessageTask();
						insertMessageTask
								.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

									@Override
									public void handle(Boolean result) {
										// The group path sends only GROUPMESSAGE_ADD_ACTION, with
										// no ACTION_SNED_GROUP_MESSAGE; the one-to-one path sends
										// the send action, then the add action.
										if (manager.getTargetGroup() != null) {
											// 广播添加新会话
											Intent intent = new Intent(
													Actions.GROUPMESSAGE_ADD_ACTION);
											intent.putExtra("messageID",
													String.valueOf(lastId));
											manager.getContext().sendOrderedBroadcast(
													intent, null);
										} else {
											Intent send_Intent = new Intent(
													Actions.ACTION_SNEDMESSAGE);
											send_Intent
													.putExtra("MessageID", String.valueOf(lastId));
											manager.getContext().sendOrderedBroadcast(
													send_Intent, null);
											// 广播添加新会话
											Intent intent = new Intent(
													Actions.MESSAGE_ADD_ACTION);
											intent.putExtra("messageID",
													String.valueOf(lastId));
											manager.getContext().sendOrderedBroadcast(
													intent, null);
										}

									}
								});
						// The session below is written right away, without waiting for the insert.
						AsyncTaskUtils.execute(insertMessageTask, message);
						Session session = new Session();
						session.setLastMessageId(String.valueOf(lastId));
						session.setPriority(message.getTime());
						if (manager.getTargetGroup() != null) {
							session.setSessionType(SessionType.GROUP_CHAT);
							try {
								// Falls back to the group id when the name is blank or the lookup
								// throws.
								session.setSessionName(new GroupInfoDaoImpl()
										.getChatGroupByGroupId(message.getGroupId())
										.getGroupName());
								if (StringUtils.isNullOrBlank(session
										.getSessionName()))
									session.setSessionName(message
											.getGroupId());
							} catch (Exception e) {
								session.setSessionName(message.getGroupId());
							}
						} else {
							session.setSessionType(SessionType.CHAT);
							// Unlike the group branch, this lookup has no try, so an exception
							// from it leaves notifyResultChanged.
							session.setSessionName(new UserDaoImpl().getUserName(manager.getTarget()));
						}
						// Target id is the chat target in both branches.
						session.setTargetId(manager.getTarget());
						session.setSessionText(message.getData());
						session.setMessageType(message.getMessageType());
						SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
						sessionDaoImpl.addSession(session);
					}
				}
			}
		});
	}

	@Override
	protected int getEntranceBtnImg() {
		return R.drawable.chat_tool_send_file;
	}

	@Override
	public void onEntranceClick() {
		try {
			Intent intent = IntentManager.createIntent(manager.getContext(),
					WebIllCaseActivity.class);
			// The page URL ends with the current user's id as its dpnumber parameter.
			intent.putExtra("url",
					"http://203.0.113.10:4000/illcase/select?dpnumber="
							+ AppUtils.getInstance().getCurrentUser());
			intent.putExtra("type", "1");
			((MessageChatActivity) manager.getContext()).startActivityForResult(intent, 511);
		} catch (Exception e) {
			Toast.makeText(manager.getContext(), "群不能引用病历", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected String getEntanceText() {
		return "网页病历";
	}

	/**
	 * Nothing to clear.
	 */
	@Override
	protected void reset() {
		
	}
}
