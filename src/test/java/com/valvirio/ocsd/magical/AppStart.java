package com.valvirio.ocsd.magical;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.zaldarix.sprt.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: does the host's part and no more. It reports GL ES 2.0 for the device, launches
 * MainActivity, lets it run for a second, pauses and destroys it, and prints what the engine
 * stand-in was told. Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
		// so 0x00020000 is 2.0.
		gles2.reqGlEsVersion = 0x00020000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gles2);

		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// This moves the looper clock on one second, which is about 30 update ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.pause().destroy();

		// The calls are copied so that calls recorded during printing don't disturb the loop.
		List<Object[]> calls = new ArrayList<>(ShadowJNILib.calls);
		int updates = 0;
		// Each run of update calls prints as one "update xN" line before the next call. A run at
		// the very end isn't printed.
		for (Object[] call : calls) {
			if (call[0].equals("update")) {
				updates++;
				continue;
			}
			if (updates > 0) System.out.println("engine: update x" + updates);
			updates = 0;
			System.out.println("engine: " + call[0] + Arrays.asList(call).subList(1, call.length));
		}
	}
}
