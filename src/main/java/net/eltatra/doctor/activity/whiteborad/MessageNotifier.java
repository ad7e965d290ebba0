package net.eltatra.doctor.activity.whiteborad;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the screens that show a conversation of a message added to it here (such as the whiteboard's shake). */
public class MessageNotifier {

	private static final MessageNotifier instance = new MessageNotifier();
	private final List<Observer<IMMessage>> observers = new CopyOnWriteArrayList<Observer<IMMessage>>();

	public static MessageNotifier getInstance() {
		return instance;
	}

	public void observe(Observer<IMMessage> observer, boolean register) {
		if (register) {
			observers.add(observer);
		} else {
			observers.remove(observer);
		}
	}

	public void notifyAddMessage(IMMessage message) {
		for (Observer<IMMessage> observer : observers) {
			observer.onEvent(message);
		}
	}
}
