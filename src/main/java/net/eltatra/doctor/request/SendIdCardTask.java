package net.eltatra.doctor.request;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.dao2.MessageDao3;

/**
 * Stores an outgoing message (a card, an extra-slot notice) in the message table; the caller then
 * broadcasts its id, and the sender picks it up from there. The result says whether it was stored.
 */
public class SendIdCardTask extends TaskCallbacks<BaseMessage, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(BaseMessage... params) {
		try {
			new MessageDao3().addMessage(params[0]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
