/*
 * Feeds built SensorEvents straight into the activity's onSensorChanged and checks which engine
 * calls each sensor type produces, and how values are scaled, accumulated or flipped with display
 * rotation. It also checks that listeners are registered after launch and removed on pause.
 * addSensors must run before launch so the activity finds all five sensors when it registers.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

/** Sensors. */
public class SensorTest extends AppTestBase {
	/**
	 * The order fixes the indices that send() takes: 0 accelerometer, 1 gyroscope, 2 orientation,
	 * 3 gravity, 4 magnetic field.
	 */
	private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ORIENTATION,
			Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD};
	private final Sensor[] sensors = new Sensor[TYPES.length];

	private ShadowSensorManager manager() {
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	}

	private void addSensors() {
		for (int i = 0; i < TYPES.length; i++) {
			sensors[i] = ShadowSensor.newInstance(TYPES[i]);
			manager().addSensor(sensors[i]);
		}
	}

	/**
	 * Each event carries timestamp 5, which shows up as the last onVrProcess argument.
	 */
	private void send(int index, float... values) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensors[index]).setValues(values).setTimestamp(5).build());
	}

	@Test
	public void eachSensorReachesTheEngine() {
		addSensors();
		launch();
		send(0, 1, 2, 3);
		// The first reading goes to onSensorAccel scaled by 0.1, and to onVrProcessAcc as (-y, x,
		// z, timestamp), so 1, 2, 3 gives -2, 1, 3, 5.
		assertEquals(Arrays.asList(1f * 0.1f, 2f * 0.1f, 3f * 0.1f), last("onSensorAccel"));
		assertEquals(Arrays.asList(-2f, 1f, 3f, 5L), last("onVrProcessAcc"));
		send(0, 2, 2, 2);
		// The second reading gives the change since the first times 0.1: 2-1, 2-2 and 2-3 become
		// 0.1, 0 and -0.1.
		assertEquals(Arrays.asList((2f - 1f) * 0.1f, 0f, (2f - 3f) * 0.1f), last("onSensorAccel"));

		send(1, 1, 2, 3);
		assertEquals(Arrays.asList(1f, 2f, 3f), last("onSensorRot"));
		assertEquals(Arrays.asList(-2f, 1f, 3f, 5L), last("onVrProcessGyro").subList(0, 4));

		// Orientation degrees are weighted by 0.25, turned into radians and ordered as (-y, z, x);
		// a second identical reading brings the third value to 0.5 times 4 degrees.
		send(2, 4, 8, 12);
		assertEquals(Arrays.asList((float) (Math.toRadians(8 * 0.25) * -1.0), (float) Math.toRadians(12 * 0.25),
				(float) Math.toRadians(4 * 0.25)), last("onSensorPry"));
		send(2, 4, 8, 12);
		assertEquals((float) Math.toRadians(4 * 0.5), (float) last("onSensorPry").get(2), 0);

		// At rotation 0, gravity and magnetic readings pass through unchanged.
		send(3, 1, 2, 3);
		assertEquals(Arrays.asList(1f, 2f, 3f), last("onSensorGra"));
		send(4, 4, 5, 6);
		assertEquals(Arrays.asList(4f, 5f, 6f), last("onSensorGauss"));
	}

	@Test
	public void axesFlipWhenTheDisplayIsTurnedOver() {
		addSensors();
		launch();
		// At 180 degrees all three gyroscope values are negated, gravity's x and y are negated,
		// and magnetic readings stay as they are.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		send(1, 1, 2, 3);
		assertEquals(Arrays.asList(-1f, -2f, -3f), last("onSensorRot"));
		send(3, 1, 2, 3);
		assertEquals(Arrays.asList(-1f, -2f, 3f), last("onSensorGra"));
		send(4, 1, 2, 3);
		assertEquals(Arrays.asList(1f, 2f, 3f), last("onSensorGauss"));
	}

	@Test
	public void listenersRunWhileTheActivityIsResumed() {
		addSensors();
		launch();
		// Once paused, no listener is left, yet the availability checks still report both sensors.
		for (Sensor sensor : sensors) assertTrue(manager().hasListener(activity, sensor));
		controller.pause();
		assertFalse(manager().hasListener(activity));
		assertTrue(SprtActivity.IsAvailableAccelerometer());
		assertTrue(SprtActivity.IsAvailableGyroscope());
	}
}
