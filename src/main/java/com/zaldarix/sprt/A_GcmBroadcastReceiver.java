package com.zaldarix.sprt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push and hands the intent, with its extras, to the service that
 * getServiceClassName names.
 */
public abstract class A_GcmBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getServiceClassName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		// getServiceClassName must return the fully qualified name of a service in this app's own
		// package. The copied intent keeps the action and every extra.
		service.setComponent(new ComponentName(context.getPackageName(), getServiceClassName()));
		context.startService(service);
	}
}
