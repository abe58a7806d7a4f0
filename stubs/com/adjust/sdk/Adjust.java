// Stand-in for the ad-attribution service: nothing is sent anywhere; it keeps the events it is
// given and the last URL opened, so that a run can read what was sent.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
	public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
	public static volatile Uri lastUrl = null;

	public static void trackEvent(AdjustEvent event) {
		events.add(event);
	}

	/** A start with no URL opens none. */
	public static void appWillOpenUrl(Uri url, Context context) {
		if (url != null) lastUrl = url;
	}
}
