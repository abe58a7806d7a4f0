/*
 * Subclasses supply the tap-target activity and the small icon; Notify combines them with the
 * channel into a new SprtNotification and starts it.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.content.Intent;

public abstract class SprtNotificationFactory {
	//--------------------------------------------------------------
	//各指定設定
	//--------------------------------------------------------------
	protected String getChannel( Context context ) { return context.getPackageName(); }
	protected abstract Class<?> getActivityClass();
	protected abstract int getIcon();

	//--------------------------------------------------------------
	//設定
	//--------------------------------------------------------------
	public void Notify(Context context, Intent intent) {
		SprtNotification notify = new SprtNotification(context, intent, getActivityClass(), getChannel(context), getIcon());
		// When image_url is absent, an empty string is passed so that no download runs.
		if ( intent.hasExtra("image_url")){
			notify.execute( intent.getStringExtra("image_url") );
		}else{
			notify.execute("");
		}
	}
}
