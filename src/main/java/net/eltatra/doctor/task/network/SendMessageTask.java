/*
 * Background task typed to take Message values and give a Boolean; its background step returns
 * null for any input.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.task.BaseTask;

public class SendMessageTask extends BaseTask<Message, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(Message... params) {
		return null;
	}

}
