package net.eltatra.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import uikit.cache.DataCacheBuilder;

/**
 * Started once a new account has registered and signs in: loads the chat data caches in the
 * background, as the sign-in screen does after its own login.
 */
public class BackgroundService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DataCacheBuilder.buildDataCacheAsync();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
