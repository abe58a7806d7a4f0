// Stand-in for the video player library's player, under its shrunk names. It plays no video and
// keeps only the states: a() loads (onLoading, then onLoaded), d() plays (onVideoStarted), c() says
// whether it plays, release() stops it.
package b.a.a.e.a;

public class d {
	private c_2 listener = null;
	private boolean playing = false;

	/** Loads a video. */
	public void a(String videoId) {
		if (listener != null) listener.onLoading();
		if (listener != null) listener.onLoaded(videoId);
	}

	/** Plays. */
	public void d() {
		playing = true;
		if (listener != null) listener.onVideoStarted();
	}

	/** Whether it plays. */
	public boolean c() { return playing; }

	/** Player style. */
	public void b(d_2 style) {}

	/** State listener. */
	public void e(c_2 listener) { this.listener = listener; }

	public void release() {
		playing = false;
		listener = null;
	}

	/** Error reasons. */
	public enum a_2 {
		NETWORK_ERROR,
		NOT_PLAYABLE,
		UNKNOWN
	}

	/** Hears the end of an initialisation. */
	public interface b_2 {
		void onInitializationSuccess(e provider, d player, boolean restored);

		void onInitializationFailure(e provider, b.a.a.e.a.c_2 result);
	}

	/** Hears the player's states. */
	public interface c_2 {
		void onAdStarted();

		void onError(a_2 reason);

		void onLoaded(String videoId);

		void onLoading();

		void onVideoEnded();

		void onVideoStarted();
	}

	/** Player styles. */
	public enum d_2 {
		DEFAULT,
		MINIMAL,
		CHROMELESS
	}

	/** The provider of a player. */
	public interface e {
	}
}
