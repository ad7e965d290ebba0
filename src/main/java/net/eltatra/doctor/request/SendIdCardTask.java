package net.eltatra.doctor.request;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.IdCardMessage;
import net.eltatra.doctor.dao2.MessageDao3;
import net.eltatra.doctor.session.extension.CardAttachment;

/**
 * Stores an outgoing message (a card, an extra-slot notice) in the message table and, once stored,
 * sends it to its receiver's conversation; the caller then broadcasts its id. The result says whether
 * it was stored.
 */
public class SendIdCardTask extends TaskCallbacks<BaseMessage, Void, Boolean> {

	private BaseMessage message;

	@Override
	protected Boolean _doInBackground(BaseMessage... params) {
		message = params[0];
		try {
			new MessageDao3().addMessage(params[0]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean stored) {
		if (stored) {
			send(message);
		}
		super.onPostExecute(stored);
	}

	/** Sends the message to the one-to-one conversation with its receiver: a card as the card message, any other as its text. */
	public static void send(BaseMessage message) {
		IMMessage sent = message instanceof IdCardMessage
				? MessageBuilder.createCustomMessage(message.getTo(), SessionTypeEnum.P2P, "名片", new CardAttachment(message.getData()))
				: MessageBuilder.createTextMessage(message.getTo(), SessionTypeEnum.P2P, message.getData());
		NIMClient.getService(MsgService.class).sendMessage(sent, false);
	}
}
