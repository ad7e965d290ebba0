/*
 * Fans one case record out to several doctors as separate local messages. For each doctor number
 * it builds an IllCaseMessage that carries the case GUID, stores it through MessageDao, then sends
 * two ordered broadcasts that carry only the new message id. Returns true once the loop finishes
 * and false when the input is invalid or an exception stops it.
 */
package net.eltatra.doctor.task.network;

import android.content.Intent;

import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.BatchMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CommonsLog;

public class BatchSendIllCaseTask extends
		BaseTask<BatchSendIllCaseTask.BatchSendIllCaseBean, Void, Boolean> {

	private CommonsLog logger = CommonsLog.getLog(getClass());
	private MessageDao messageDao = new MessageDaoImpl();
	@Override
	protected Boolean _doInBackground(BatchSendIllCaseBean... param) {
		// 获取将要发送的消息的GUID和发送对象的list
		try {
			BatchSendIllCaseBean bean = param[0];
			// Requires a non-empty GUID and a non-empty recipient list; otherwise the result is
			// false and nothing is stored.
			if (bean != null && bean.getGuid() != null
					&& !bean.getGuid().equals("") && bean.getList() != null
					&& bean.getList().size() > 0) {

				for(String doctorNumber : bean.list){
					// Null or empty entries are skipped without failing the batch; for example
					// ["a", "", null, "b"] yields two messages, four broadcasts and true.
					if(doctorNumber!=null&&!doctorNumber.equals("")){
						// 新建一个本地数据消息对象
						IllCaseMessage m = new IllCaseMessage();

						// Each recipient gets its own id, so one batch of n valid numbers produces
						// n distinct messages.
						long messageId = BatchMessageTask.nextId();

						m.setData(bean.guid);
						m.setTo(doctorNumber);
						m.setFrom(AppUtils.getInstance().getCurrentUser());
						m.setTime(new Date().getTime());
						m.setMessageId(String.valueOf(messageId));
						// Marked read at creation, since the current user is the sender.
						m.setIsread(1);
						
						// Stored before either broadcast because both intents carry only the id,
						// so a receiver can reach the message only through the store.
						messageDao.addMessage(m);
						
						logger.debug("batch new message saved " + m);

						Intent sendIntent = new Intent(Actions.ACTION_SNEDMESSAGE);
						sendIntent.putExtra("MessageID", String.valueOf(messageId));
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(sendIntent, null);

						Intent addedIntent = new Intent(Actions.MESSAGE_ADD_ACTION);
						addedIntent.putExtra(Constance.MESSAGE_ID, String.valueOf(messageId));
						AppUtils.getInstance().getApplication().sendOrderedBroadcast(addedIntent, null);
					}
				}
				// True even if every entry was skipped; if an exception hits midway, messages
				// already saved and broadcast stay in place while the result is false.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static class BatchSendIllCaseBean {
		String guid;
		List<String> list;

		public BatchSendIllCaseBean(String guid, List<String> list) {
			this.guid = guid;
			this.list = list;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
		}
	}
}
