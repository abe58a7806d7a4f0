// Stand-in for the support library's notification builder (androidx.core.app.NotificationCompat),
// under the shrunk member names the project calls. It builds on android.app.Notification.Builder,
// so the posted notification carries every value that was set.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context, String channel) {
			// Notification.Builder takes a channel only from API 26 on, while the support builder
			// accepts one on any API level.
			builder = new Notification.Builder(context, channel);
		}

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Small icon. */
		public Builder v(int icon) { builder.setSmallIcon(icon); return this; }

		/** Ticker text. */
		public Builder y(CharSequence ticker) { builder.setTicker(ticker); return this; }

		/** Content intent. */
		public Builder j(PendingIntent intent) { builder.setContentIntent(intent); return this; }

		/** Auto-cancel. */
		public Builder f(boolean cancel) { builder.setAutoCancel(cancel); return this; }

		public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

		/** Defaults (sound, vibration, lights). */
		public Builder m(int defaults) { builder.setDefaults(defaults); return this; }

		/** Shows the time. */
		public Builder i(boolean show) { builder.setShowWhen(show); return this; }

		/** Colour. */
		public Builder h(int argb) { builder.setColor(argb); return this; }

		public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

		/** Title. */
		public Builder l(CharSequence title) { builder.setContentTitle(title); return this; }

		/** Text. */
		public Builder k(CharSequence text) { builder.setContentText(text); return this; }

		/** Style. */
		public Builder x(c_2 style) { builder.setStyle(style.style); return this; }

		/** Builds the notification. */
		public Notification b() { return builder.build(); }
	}

	/** Big-text style. */
	public static class c_2 {
		private final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public c_2 g(CharSequence text) { style.bigText(text); return this; }
	}
}
