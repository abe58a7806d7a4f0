// Stand-in for the video player library's player view, under its shrunk names. It plays no video:
// v() hands the listener a player at once, with the view itself as provider.
package b.a.a.e.a;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout implements d.e {
	public e(Context context) {
		super(context);
	}

	/** Initialises a player with the developer key and hands it to the listener. */
	public void v(String key, d.b_2 listener) {
		// This always succeeds and ignores the key, but the real view can report a failure.
		listener.onInitializationSuccess(this, new d(), false);
	}
}
