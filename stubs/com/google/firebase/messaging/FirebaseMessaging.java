// Stand-in for the push library's entry point: d() the instance, e() the registration token as a
// task. The token is generated on the first request and kept for the process.
package com.google.firebase.messaging;

import b.a.a.d.f.h;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private h<String> token = null;

	public static FirebaseMessaging d() { return instance; }

	public synchronized h<String> e() {
		if (token == null) token = new h<>(UUID.randomUUID().toString().replace("-", ""));
		return token;
	}
}
