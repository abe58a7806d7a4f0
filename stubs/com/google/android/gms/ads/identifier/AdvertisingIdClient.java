// Stand-in for the play services' advertising id client: an id generated once for the process,
// with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final Info info = new Info(UUID.randomUUID().toString());

	public static Info getAdvertisingIdInfo(Context context) throws IOException, e, f {
		// This answers on the main thread too, where the real client throws.
		return info;
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() { return id; }

		public boolean isLimitAdTrackingEnabled() { return false; }
	}
}
