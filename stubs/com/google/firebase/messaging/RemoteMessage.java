// Stand-in for the push library's received message, under its shrunk names: l() the data map,
// m() the notification part (null when the message has none).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;
	private final b_2 notification;

	public RemoteMessage(Map<String, String> data, b_2 notification) {
		this.data = data;
		this.notification = notification;
	}

	public Map<String, String> l() { return data; }

	public b_2 m() { return notification; }

	/** The notification part: c() the title, a() the body. */
	public static class b_2 {
		private final String title;
		private final String body;

		public b_2(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String c() { return title; }

		public String a() { return body; }
	}
}
