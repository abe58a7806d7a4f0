/*
 * Drives the activity through Robolectric and checks, through the engine calls that ShadowJNILib
 * records, that start-up, update ticks, the back key, new intents, pause and teardown reach the
 * engine in order. It also checks that two conditions stop start-up with a dialog: a GL ES version
 * below 2.0, and a uuid file that cannot be moved. Each test first sets up whatever the activity
 * must see at start, then calls launch() from AppTestBase. It reads the record with calls(name),
 * which lists each recorded call of that name, and last(name), which gives the latest call's
 * arguments or null when there is none.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Start and lifecycle, and the two abort states. */
public class LifecycleTest extends AppTestBase {

	@Test
	public void lifecycleReachesTheEngineInOrder() {
		launch();
		List<Object> sysinit = last("sysinit");
		// sysinit's first argument is the files dir path and its third is the private "data" dir
		// path, each with a trailing slash; the second argument is not checked.
		assertEquals(app.getFilesDir().getPath() + "/", sysinit.get(0));
		assertEquals(app.getDir("data", Context.MODE_PRIVATE).getPath() + "/", sysinit.get(2));
		// A plain launch reports boot type -1; a later intent's "boot" extra replaces it, as 7
		// shows below.
		assertEquals(-1, last("boottype").get(0));
		assertEquals(1, calls("start").size());
		assertEquals(1, calls("onResume").size());

		// Idling the main looper for 100 ms of virtual time lets the update loop post at least two
		// ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(calls("update").size() >= 2);

		// The back key reaches the engine through onKeyUp; in the CPU abort state below, the same
		// key finishes the activity instead.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls("onKeyBack").size());

		controller.newIntent(new Intent(app, activity.getClass()).putExtra("boot", 7));
		assertEquals(7, last("boottype").get(0));

		controller.pause();
		assertEquals(1, calls("onPause").size());
		controller.stop().destroy();
		// Stopping and destroying the activity records onShutdown with true as its first argument.
		assertEquals(true, last("onShutdown").get(0));
	}

	@Test
	public void updateTicksAboutThirtyTimesASecond() {
		launch();
		// Clearing the record drops the ticks made during launch, so only the next second is
		// counted; the range of 29 to 31 allows for where the first tick falls.
		ShadowJNILib.calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int ticks = calls("update").size();
		assertTrue("ticks: " + ticks, ticks >= 29 && ticks <= 31);

		// After a pause and resume the loop runs once, not twice.
		controller.pause().resume();
		// If resume started a second loop beside the first, this count would come out near 60
		// instead of about 30.
		ShadowJNILib.calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ticks = calls("update").size();
		assertTrue("ticks: " + ticks, ticks >= 29 && ticks <= 31);
	}

	@Test
	public void lowMemoryWarnsTheEngineOncePerChange() {
		// Memory info is set before launch so the very first check already sees low memory; ten
		// virtual seconds of checks still give one warning, since the state never changes.
		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, calls("onMemWarn").size());
	}

	@Test
	public void withoutGlEs2TheCpuAbortDialogShowsAndBackFinishes() {
		// The reported GL ES version is below 2.0, so launch neither starts nor resumes the engine
		// and shows the CPUABORT message instead.
		reportGlEs(0x00010001);
		launch();
		assertEquals(0, calls("start").size());
		assertEquals(0, calls("onResume").size());
		// The expected text is read from the activity's private static field, so the check follows
		// whatever that field holds.
		String expected = ReflectionHelpers.getStaticField(SprtActivity.class, "CPUABORT");
		assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, calls("onKeyBack").size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aUuidThatCannotMoveAbortsTheStart() throws Exception {
		// A uuid.txt that is a directory can neither be renamed onto the dangling link in the data
		// area nor copied there.
		new File(app.getFilesDir(), "uuid.txt").mkdirs();
		// A symbolic link to a file that does not exist takes the target name in the data dir.
		File data = app.getDir("data", Context.MODE_PRIVATE);
		Files.createSymbolicLink(new File(data, "uuid.txt").toPath(), new File(data, "missing").toPath());
		launch();
		// sysinit is never called, and the dialog shows UUIDABORT_BEGIN followed directly by a
		// closing bracket.
		assertNull(last("sysinit"));
		String begin = ReflectionHelpers.getStaticField(SprtActivity.class, "UUIDABORT_BEGIN");
		assertEquals(begin + "]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Cancelling the dialog and then idling, so its callbacks run, finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(activity.isFinishing());
	}
}
