/*
 * Registers one receiver for the three send actions for as long as the service exists. Each
 * broadcast gets a new thread, which loads the message by the intent's MessageID, picks the
 * sending call by action, and turns the outcome into a status. The status broadcast carries the
 * same MessageID, so listeners can match it to their row. It goes out as an ordered broadcast
 * posted to the main looper.
 */
package net.eltatra.doctor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Sends what the older chats store: on a send broadcast (one-to-one, bulk or group) it hands the stored message
 * to the XMPP server (off the main thread), then broadcasts its state from the main thread, 1 sent or 2 failed.
 */
public class MessageSendService extends Service {

	/**
	 * This handler carries the result back to the main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	private final BroadcastReceiver sender = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// There is one thread per broadcast, so the receiver returns at once and several sends
			// may run at the same time.
			new Thread(new Runnable() {
				public void run() {
					send(intent.getAction(), intent.getStringExtra("MessageID"));
				}
			}).start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Actions.ACTION_SNEDMESSAGE);
		filter.addAction(Actions.ACTION_SNED_BATCH_MESSAGE);
		filter.addAction(Actions.ACTION_SNED_GROUP_MESSAGE);
		registerReceiver(sender, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sender);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void send(String action, String messageId) {
		boolean sent;
		try {
			Message message = new MessageDaoImpl().getMessageById(messageId);
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			// Any action other than group or batch, that is the one-to-one send, takes the last
			// branch.
			if (action.equals(Actions.ACTION_SNED_GROUP_MESSAGE)) {
				// Only the group send reports its own success. The batch and one-to-one sends
				// count as sent once their call returns without throwing.
				sent = connection.getGroupProvider().sendMessage(message);
			} else if (action.equals(Actions.ACTION_SNED_BATCH_MESSAGE)) {
				connection.getMessageProvider().sendBatchMessage(message);
				sent = true;
			} else {
				connection.getMessageProvider().sendMessage(message);
				sent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sent = false;
		}
		final Intent state = new Intent(Actions.ACTION_UPDATE_MESSAGE_STATUE);
		state.putExtra("MessageID", messageId);
		state.putExtra("MessageStatus", sent ? 1 : 2);
		main.post(new Runnable() {
			public void run() {
				sendOrderedBroadcast(state, null);
			}
		});
	}
}
