// Stand-in for the native engine (libsmartar and libsprt behind JNILib), which can't be had here:
// a Robolectric shadow of JNILib, registered in robolectric.properties. It loads no library and
// keeps, in order, each call that the Java side makes (its name, then its arguments), so that a
// run or a test can read what the engine was told. Its booleans answer false.
package com.zaldarix.sprt;

import android.content.Context;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(JNILib.class)
public class ShadowJNILib {
	/** Each call as { name, arguments... }. */
	public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	private static void record(String name, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
	}

	/**
	 * Robolectric runs this method in place of JNILib's own static initializer, so under this
	 * shadow none of that initializer's code runs, and nothing is recorded for it.
	 */
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static boolean is_exit() { record("is_exit"); return false; }

	@Implementation
	protected static void boottype(int type) { record("boottype", type); }

	@Implementation
	protected static void sysinit(String assetdir, String cachedir, String filesdir, String libsdir, String apkdir, String extsdir, String deviceid) {
		record("sysinit", assetdir, cachedir, filesdir, libsdir, apkdir, extsdir, deviceid);
	}

	@Implementation
	protected static void update() { record("update"); }

	@Implementation
	protected static void render() { record("render"); }

	@Implementation
	protected static void screensize(int width, int height, int density) { record("screensize", width, height, density); }

	@Implementation
	protected static void start() { record("start"); }

	@Implementation
	protected static void onPause() { record("onPause"); }

	@Implementation
	protected static void onResume() { record("onResume"); }

	@Implementation
	protected static boolean onKeyBack() { record("onKeyBack"); return false; }

	@Implementation
	protected static void onMemWarn() { record("onMemWarn"); }

	@Implementation
	protected static boolean onMusic(int kind) { record("onMusic", kind); return false; }

	@Implementation
	protected static void availableGpsLocation(boolean available) { record("availableGpsLocation", available); }

	@Implementation
	protected static void onGpsLocation(double latitude, double longitude) { record("onGpsLocation", latitude, longitude); }

	@Implementation
	protected static void reboot(String param) { record("reboot", param); }

	@Implementation
	protected static void onShutdown(boolean restart) { record("onShutdown", restart); }

	@Implementation
	protected static void onTouchBegan(int id, float x, float y) { record("onTouchBegan", id, x, y); }

	@Implementation
	protected static void onTouchMove(int id, float x, float y) { record("onTouchMove", id, x, y); }

	@Implementation
	protected static void onTouchEnded(int id, float x, float y) { record("onTouchEnded", id, x, y); }

	@Implementation
	protected static void onVrProcessAcc(float x, float y, float z, long tsnms) { record("onVrProcessAcc", x, y, z, tsnms); }

	@Implementation
	protected static void onVrProcessGyro(float x, float y, float z, long tsnms, long lastupdate) {
		record("onVrProcessGyro", x, y, z, tsnms, lastupdate);
	}

	@Implementation
	protected static void onSensorPry(float x, float y, float z) { record("onSensorPry", x, y, z); }

	@Implementation
	protected static void onSensorAccel(float x, float y, float z) { record("onSensorAccel", x, y, z); }

	@Implementation
	protected static void onSensorRot(float x, float y, float z) { record("onSensorRot", x, y, z); }

	@Implementation
	protected static void onSensorGyro(float x, float y, float z) { record("onSensorGyro", x, y, z); }

	@Implementation
	protected static void onSensorGauss(float x, float y, float z) { record("onSensorGauss", x, y, z); }

	@Implementation
	protected static void onSensorGra(float x, float y, float z) { record("onSensorGra", x, y, z); }

	@Implementation
	protected static void onPreview(byte[] data, int width, int height, boolean cb) { record("onPreview", data, width, height, cb); }

	@Implementation
	protected static void onInputStr(String str_data, boolean click_done) { record("onInputStr", str_data, click_done); }

	@Implementation
	protected static void onInputDate(int year, int month, int day) { record("onInputDate", year, month, day); }

	@Implementation
	protected static void onPurchase(String orderid, int state, String error, String recovery) {
		record("onPurchase", orderid, state, error, recovery);
	}

	@Implementation
	protected static void onPurchaseRecover(String productid, String orderid, String recovery) {
		record("onPurchaseRecover", productid, orderid, recovery);
	}

	@Implementation
	protected static void onProduct(String productid, String title, String price, String signature_type) {
		record("onProduct", productid, title, price, signature_type);
	}

	@Implementation
	protected static void SmartArStart(Context context, int width, Camera camera) { record("SmartArStart", context, width, camera); }

	@Implementation
	protected static void SmartArPause() { record("SmartArPause"); }

	@Implementation
	protected static void SmartArResume() { record("SmartArResume"); }

	@Implementation
	protected static boolean SmartArIsRun() { record("SmartArIsRun"); return false; }
}
