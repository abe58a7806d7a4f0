/*
 * Declares the Java entry points into the two native libraries: lifecycle and render calls, screen
 * size, touch, sensor, camera preview, text and date input, purchase and AR calls. Every method is
 * static native, so the class keeps no state beyond its log tag. Each call goes straight to native
 * code once the class has been initialised.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.hardware.Camera;

public class JNILib {

	private static String TAG = "JNILib";

	static {
		// Both libraries load in this order when the class is first initialised; if either load
		// throws, the class fails to initialise and none of its native methods can be called.
		System.loadLibrary("smartar");
		System.loadLibrary("sprt");
	}

	// stop main
	public static native boolean is_exit();

	// System
	public static native void boottype(
			final int type
	);

	/**
	 * Sends the app's directory paths and a device id in one call; the order of the string
	 * arguments must match the native function's signature.
	 */
	public static native void sysinit(
			String assetdir,
			String cachedir,
			String filesdir,
			String libsdir,
			String apkdir,
			String extsdir,
			String deviceid
	);

	public static native void update();

	public static native void render();

	public static native void screensize(
			final int width,
			final int height,
			final int density
	);

	public static native void start();

	public static native void onPause();

	public static native void onResume();

	public static native boolean onKeyBack();

	public static native void onMemWarn();

	public static native boolean onMusic(int kind);

	public static native void availableGpsLocation(boolean available);

	public static native void onGpsLocation(double latitude, double longitude);

	public static native void reboot(String param);

	public static native void onShutdown(boolean restart);

	// Events
	public static native void onTouchBegan(
			int id,
			float x,
			float y
	);

	public static native void onTouchMove(
			int id,
			float x,
			float y
	);

	public static native void onTouchEnded(
			int id,
			float x,
			float y
	);

	public static native void onVrProcessAcc(
			final float x,
			final float y,
			final float z,
			final long tsnms
	);

	public static native void onVrProcessGyro(
			final float x,
			final float y,
			final float z,
			final long tsnms,
			final long lastupdate
	);

	public static native void onSensorPry(
			final float x,
			final float y,
			final float z
	);

	public static native void onSensorAccel(
			final float x,
			final float y,
			final float z
	);

	public static native void onSensorRot(
			final float x,
			final float y,
			final float z
	);

	public static native void onSensorGyro(
			final float x,
			final float y,
			final float z
	);

	public static native void onSensorGauss(
			final float x,
			final float y,
			final float z
	);

	public static native void onSensorGra(
			final float x,
			final float y,
			final float z
	);

	/**
	 * CameraView calls this with each preview buffer, the width and height read from the camera's
	 * preview size, and true. It then hands the same array back to the camera, so the native side
	 * sees that array refilled with the next frame.
	 */
	public static native void onPreview(
			final byte[] data,
			final int width,
			final int height,
			final boolean cb
	);

	public static native void onInputStr(
			String str_data,
			boolean click_done
	);

	public static native void onInputDate(
			final int year,
			final int month,
			final int day
	);

	public static native void onPurchase(
			String orderid,
			int state,
			String error,
			String recovery
	);

	public static native void onPurchaseRecover(
			String productid,
			String orderid,
			String recovery);

	public static native void onProduct(
			String productid,
			String title,
			String price,
			String signature_type
	);

	public static native void SmartArStart(Context context, int width, android.hardware.Camera camera);

	public static native void SmartArPause();

	public static native void SmartArResume();

	public static native boolean SmartArIsRun();

}
