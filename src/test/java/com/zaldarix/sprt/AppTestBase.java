/*
 * Base for Robolectric tests that launch MainActivity and check what it passed to the native
 * engine. resetState runs before each test and puts SprtActivity's static fields, the recorded
 * engine calls and Adjust's recorded events back to their start, then reports GL ES 2.0. Tests
 * call launch, read engine calls through calls and last, and drain the main looper with idle or
 * waitUntil.
 */
package com.zaldarix.sprt;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.valvirio.ocsd.magical.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Launches MainActivity as the start does, on a device with GL ES 2.0, with the engine stand-in
 * recording. SprtActivity's static state lives across tests, so each test begins from a clean one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void resetState() {
		app = RuntimeEnvironment.getApplication();
		// These fields keep their values across tests in one JVM, so each is written back to the
		// value a fresh launch expects.
		setStatic("s_cpu", true);
		setStatic("s_uuid", null);
		setStatic("s_input_used", false);
		setStatic("s_input_result", -1);
		setStatic("s_input_start", -1);
		setStatic("s_input_paused", null);
		setStatic("s_permit_request", 0);
		setStatic("s_orientation_lock", false);
		setStatic("asu", 0);
		// The map is emptied in place rather than replaced, so SprtActivity keeps the instance it
		// already holds.
		ReflectionHelpers.<Map<?, ?>>getStaticField(SprtActivity.class, "s_youtube_playing").clear();
		ShadowJNILib.calls.clear();
		Adjust.events.clear();
		Adjust.lastUrl = null;
		// 0x00020000 is version 2.0 in reqGlEsVersion's form, with the major version in the upper
		// 16 bits.
		reportGlEs(0x00020000);
	}

	protected void reportGlEs(int version) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = version;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	/**
	 * Writes by name through reflection, so private fields can be set, and a wrong name fails only
	 * at run time.
	 */
	protected static void setStatic(String name, Object value) {
		ReflectionHelpers.setStaticField(SprtActivity.class, name, value);
	}

	protected MainActivity launch() {
		// The controller is kept so a test can later pause, stop or destroy the activity.
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		activity = controller.get();
		idle();
		return activity;
	}

	protected JNIView10 view() {
		// Reads the private mView field, so it is only set after launch.
		return ReflectionHelpers.getField(activity, "mView");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine calls of that name, each as its arguments. */
	protected static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<>();
		synchronized (ShadowJNILib.calls) {
			for (Object[] call : ShadowJNILib.calls) {
				// Element 0 is the call's name and the rest are its arguments: a recorded
				// {"onInputStr", "abc", false} becomes [abc, false].
				if (call[0].equals(name)) {
					List<Object> args = new ArrayList<>();
					for (int i = 1; i < call.length; i++) args.add(call[i]);
					found.add(args);
				}
			}
		}
		return found;
	}

	protected static List<Object> last(String name) {
		List<List<Object>> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	protected ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Runs the main looper until the condition holds, for work that a background thread hands back. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails after 10 seconds; each round runs the main-looper tasks that are due, then sleeps
		// 10 ms so the background thread can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			Thread.sleep(10);
		}
	}
}
