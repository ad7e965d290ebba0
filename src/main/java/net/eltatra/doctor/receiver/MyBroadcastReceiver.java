package net.eltatra.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.manager.ConnectionManager;

/** The message service's minute tick: while the network is up, a connection to the XMPP server that is down is signed in again. */
public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectionManager.isNetworkAvailable() && !(ConnectionManager.getInstance().isConnected()
				&& ConnectionManager.getInstance().getConnection().isAuthenticated())) {
			ConnectionManager.getInstance().manualReconnect();
		}
	}
}
