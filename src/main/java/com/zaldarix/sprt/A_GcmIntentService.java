package com.zaldarix.sprt;

import android.app.IntentService;
import android.content.Intent;

/**
 * Shows a pushed "message" as a notification that opens the launch activity. The title is the
 * pushed "title", or the app name when there is none.
 */
public abstract class A_GcmIntentService extends IntentService {

	public A_GcmIntentService(String name) {
		super(name);
	}

	protected abstract int getIconResourceId();

	protected abstract String getAppName();

	protected abstract Class getLaunchActivityClass();

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getStringExtra("message") == null) {
			return;
		}
		// The title fallback is written into a copy, so the incoming intent keeps its extras
		// unchanged. A missing message shows nothing.
		Intent notify = new Intent(intent);
		if (notify.getStringExtra("title") == null) {
			notify.putExtra("title", getAppName());
		}
		new SprtNotification(this, notify, getLaunchActivityClass(), getPackageName(), getIconResourceId()).execute("");
	}
}
