// Stand-in for the push library's service base class. Whoever delivers a push (the push
// library on a device, a test here) calls onMessageReceived with the RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onNewToken(String token) {}

	public void onMessageReceived(RemoteMessage message) {}

	@Override
	public IBinder onBind(Intent intent) { return null; }
}
