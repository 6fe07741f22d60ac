/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served by any
 * registry here): FirebaseMessagingService. Android starts it with the push as the extras of a
 * com.google.firebase.MESSAGING_EVENT intent; each start hands the push to onMessageReceived as a
 * RemoteMessage (on the thread that starts the service; the library uses a worker thread) and then
 * stops that start.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}
}
