/*
 * Checks OpenYoutube, CloseYoutube, IsYoutube and ResumeYoutube through the static map
 * s_youtube_playing, keyed by video id, whose entries hold a _view and a _player. Entries and
 * players are read by reflection, and the player's c() result is checked after each step.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Video through the player stand-in. */
public class VideoTest extends AppTestBase {

	/**
	 * Returns null for an id that is not in the map.
	 */
	private static Object entry(String id) {
		return ReflectionHelpers.<Map<String, ?>>getStaticField(SprtActivity.class, "s_youtube_playing").get(id);
	}

	private static b.a.a.e.a.d player(String id) {
		return ReflectionHelpers.getField(entry(id), "_player");
	}

	@Test
	public void videoOpensInItsFramePlaysAndCloses() {
		launch();
		SprtActivity.OpenYoutube("abc", false, 10, 20, 300, 200);
		assertTrue(SprtActivity.IsYoutube("abc"));
		// An empty id asks whether any video is open at all.
		assertTrue(SprtActivity.IsYoutube(""));
		// The video view shares a RelativeLayout parent with the main view, and its left and top
		// margins and width come from the arguments after the loop flag.
		View view = ReflectionHelpers.getField(entry("abc"), "_view");
		RelativeLayout root = (RelativeLayout) view.getParent();
		assertSame(root, view().getParent());
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, frame.leftMargin);
		assertEquals(20, frame.topMargin);
		assertEquals(300, frame.width);
		assertTrue(player("abc").c());

		// Opening an id that is already open moves the existing view's frame.
		SprtActivity.OpenYoutube("abc", false, 5, 6, 100, 50);
		assertEquals(5, ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);

		// Clearing the player's playing field and then pausing and resuming checks that c() is
		// true again after the resume.
		ReflectionHelpers.setField(player("abc"), "playing", false);
		controller.pause().resume();
		assertTrue(player("abc").c());

		// Closing removes the entry and detaches the view from its parent.
		SprtActivity.CloseYoutube("abc");
		assertFalse(SprtActivity.IsYoutube("abc"));
		assertNull(view.getParent());
	}

	@Test
	public void anEndedVideoClosesUnlessItLoopsAndAnEmptyIdClosesAll() {
		launch();
		SprtActivity.OpenYoutube("once", false, 0, 0, 10, 10);
		SprtActivity.OpenYoutube("loop", true, 0, 0, 10, 10);
		b.a.a.e.a.d looping = player("loop");
		((b.a.a.e.a.d.c_2) entry("once")).onVideoEnded();
		((b.a.a.e.a.d.c_2) entry("loop")).onVideoEnded();
		// After onVideoEnded, a video opened without looping is closed and the looping one stays
		// open.
		assertFalse(SprtActivity.IsYoutube("once"));
		assertTrue(SprtActivity.IsYoutube("loop"));
		assertTrue(looping.c());

		// An empty id closes every video left open.
		SprtActivity.CloseYoutube("");
		assertFalse(SprtActivity.IsYoutube(""));
		assertFalse(looping.c());
	}

	@Test
	public void videosOpenedOnTheEngineThreadWhileTheUiThreadWalksThem() throws Exception {
		launch();
		// A second thread opens 2000 videos while the test thread keeps calling ResumeYoutube over
		// the same map; the test passes when no exception escapes and the last id is present.
		Thread engine = new Thread(() -> {
			for (int ii = 0; ii < 2000; ii++) {
				SprtActivity.OpenYoutube("v" + ii, false, 0, 0, 10, 10);
			}
		});
		engine.start();
		while (engine.isAlive()) {
			SprtActivity.ResumeYoutube();
		}
		engine.join();
		assertTrue(SprtActivity.IsYoutube("v1999"));
	}
}
