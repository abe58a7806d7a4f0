/*
 * Covers SprtActivity's static helpers for the clipboard, opening URLs, media scanning, exiting
 * and the wake lock. Each one is checked through the Robolectric shadow of the service it uses.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

/** Clipboard, wake lock, URLs, media scan and exit. */
public class UtilitiesTest extends AppTestBase {

	@Test
	public void clipboardUrlsMediaScanAndExit() {
		launch();
		// SetClipboard puts the text into the first item of the primary clip.
		assertTrue(SprtActivity.SetClipboard("copied"));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Both OpenURL and OpenWebView start an activity that carries the URL as its data;
		// OpenWebView's frame arguments are not checked.
		SprtActivity.OpenURL("https://example.com/a");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/a", opened.getDataString());
		SprtActivity.OpenWebView("https://example.com/b", false, 0, 0, 10, 10);
		assertEquals("https://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());

		SprtActivity.ScanMedia("/sdcard/Pictures/shot.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/shot.png"));

		// Exit finishes the activity and kills the process; ShadowProcess records the kill instead
		// of ending the test run.
		SprtActivity.Exit();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void wakeLockIsLetGoWhilePausedAndTakenAgainOnResume() {
		launch();
		// WakeLock(true) acquires a lock, a pause releases it and resume creates and acquires a
		// new one, so WakeLock(false) has to release the new lock and not the first.
		SprtActivity.WakeLock(true);
		PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
		assertTrue(held.isHeld());
		controller.pause();
		assertFalse(held.isHeld());
		controller.resume();
		PowerManager.WakeLock again = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(held, again);
		assertTrue(again.isHeld());
		SprtActivity.WakeLock(false);
		assertFalse(again.isHeld());
	}
}
