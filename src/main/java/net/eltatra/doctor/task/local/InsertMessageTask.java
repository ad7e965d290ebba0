package net.eltatra.doctor.task.local;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.task.BaseTask;

/**
 * Stores an outgoing message in the message table; the caller then broadcasts its id, and the
 * sender picks it up from there. The result says whether it was stored.
 */
public class InsertMessageTask extends BaseTask<Message, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(Message... params) {
		try {
			new MessageDaoImpl().addMessage(params[0]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
