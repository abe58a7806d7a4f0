/*
 * Tests SprtActivity's device queries against shadowed system services. Signal type and level come
 * from the active network and the phone listener the activity registers at launch, and battery
 * comes from a sticky ACTION_BATTERY_CHANGED broadcast. Stream volumes, version, UUID, free
 * memory, nano time, advertising ID and camera features in the system info string are checked too.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** Device information. */
public class DeviceInfoTest extends AppTestBase {

	private void activeNetwork(int type) {
		// A negative type leaves no active network; any other type becomes a connected network of
		// that type.
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static float signalAfter(PhoneStateListener listener) {
		// The level is read after the listener hears a change, using a SignalStrength built
		// through reflection from its no-argument constructor, so it reflects the network and rssi
		// set just before.
		listener.onSignalStrengthsChanged(ReflectionHelpers.callConstructor(SignalStrength.class));
		return SprtActivity.GetSignalLevel();
	}

	@Test
	public void signalMapsWifiStrengthOntoTheAsuScaleWithinItsBounds() {
		launch();
		// This is the listener the activity registered with TelephonyManager during launch.
		PhoneStateListener listener = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifiManager).setConnectionInfo(wifi);

		activeNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("Wifi", SprtActivity.GetSignalType());
		shadowOf(wifi).setRssi(-85);
		// -85 dBm lands at 14 on a 0 to 31 scale; -20 and -120 lie past its ends and give 1.0 and
		// 0.0.
		assertEquals(14 / 31.0f, signalAfter(listener), 0);
		shadowOf(wifi).setRssi(-20);
		assertEquals(1.0f, signalAfter(listener), 0);
		shadowOf(wifi).setRssi(-120);
		assertEquals(0.0f, signalAfter(listener), 0);

		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals("Mobile", SprtActivity.GetSignalType());
		// A GSM reading of 99 (unknown) is clamped to the top of the scale.
		assertEquals(1.0f, signalAfter(listener), 0);

		activeNetwork(-1);
		assertEquals("None", SprtActivity.GetSignalType());
		// With no network the level is 0.
		assertEquals(0.0f, signalAfter(listener), 0);
	}

	@Test
	public void batteryVolumeAndSystemFiguresAreReported() throws Exception {
		launch();
		// Level 40 of scale 80 gives 0.5, and the charging status makes GetBatteryCharging true.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		assertEquals(0.5f, SprtActivity.GetBatteryLevel(), 0);
		assertTrue(SprtActivity.GetBatteryCharging());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// GetVolume gives a whole percent of the stream's maximum: with a maximum of 15, a volume
		// of 7 gives 700 / 15 = 46. An unknown name reads the system stream.
		assertEquals(700 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), SprtActivity.GetVolume("Music"));
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0);
		assertEquals(100 / audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), SprtActivity.GetVolume("unknown"));

		assertEquals("1.0", SprtActivity.GetVersionString());
		// Each call returns a new, parseable UUID; fromString throws on any other text.
		assertNotEquals(UUID.fromString(SprtActivity.GetUUID()), UUID.fromString(SprtActivity.GetUUID()));
		assertTrue(SprtActivity.GetFreeMemorySize() > 0);
		long before = SprtActivity.GetSystemNanoTime();
		assertTrue(SprtActivity.GetSystemNanoTime() >= before);
		// The advertising ID arrives from a background thread, so the looper is run until it is
		// set.
		waitUntil(() -> !SprtActivity.GetAdvID().isEmpty());
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), SprtActivity.GetAdvID());
	}

	@Test
	public void cameraFeaturesShowInTheSystemInfo() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		launch();
		assertTrue(SprtActivity.IsAvailableBackCamera());
		assertFalse(SprtActivity.IsAvailableFrontCamera());
		// Splitting on ':' and '/' yields 14 fields, and fields 10 to 12 are the three camera
		// flags set above.
		String[] fields = SprtActivity.GetSystemInfoString().split("[:/]");
		assertEquals(14, fields.length);
		assertEquals("true/false/true", fields[10] + "/" + fields[11] + "/" + fields[12]);
	}
}
