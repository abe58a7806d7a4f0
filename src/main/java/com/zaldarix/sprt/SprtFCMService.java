/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. A subclass supplies
 * the class the notification's Intent targets and the factory that shows it. onMessageReceived
 * pulls the title, message, image URL and short text out of the message, and SendNotify packs them
 * into Intent extras for that factory.
 */
package com.zaldarix.sprt;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class SprtFCMService extends FirebaseMessagingService {

	private void SendNotify(String title, String message, final String url, final String shortmsg) {
		Intent intent = new Intent(this, getNotificationClass());
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("vib", false);
		// image_url and short_message are added only when present, so a receiver finds those
		// extras absent rather than set to null.
		if (url != null) {
			intent.putExtra("image_url", url);
		}
		if (shortmsg != null) {
			intent.putExtra("short_message", shortmsg);
		}

		getNotificationFactory().Notify(this, intent);
	}

	protected abstract SprtNotificationFactory getNotificationFactory();

	protected abstract Class<?> getNotificationClass();

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage msg) {
		super.onMessageReceived(msg);

		// The data payload is used first. The notification payload is used only when the data map
		// is empty.
		Map<String, String> data = msg.l();
		Log.d("sprt.fcm", "data=" + (data != null ? data.toString() : "null"));

		if (data != null && !data.isEmpty()) {
			String message = null;
			// message wins over body when both keys exist; with neither, no notification is sent
			// even if a title is present.
			if (data.containsKey("message")) {
				message = data.get("message");
			} else if (data.containsKey("body")) {
				message = data.get("body");
			}
			Log.d("sprt.fcm", message != null ? message.toString() : "null");

			String title = null;
			if (data.containsKey("title")) {
				title = data.get("title");
			}

			String short_message = null;
			if (data.containsKey("short_message")) {
				short_message = data.get("short_message");
			}

			String image_url = null;
			if (data.containsKey("image_url")) {
				image_url = data.get("image_url");
			}

			Log.d("sprt.fcm", "title=" + (title != null ? title.toString() : "null"));
			Log.d("sprt.fcm", "url=" + (image_url != null ? image_url.toString() : "null"));

			if (message != null) {
				SendNotify(title, message, image_url, short_message);
			}
		} else {
			// The object from msg.m() supplies c() as the title and a() as the message, with no
			// image or short text.
			RemoteMessage.b_2 notify = msg.m();
			if (notify != null) {
				SendNotify(notify.c(), notify.a(), null, null);
			}
		}
	}
}
