/*
 * Drives JNIView10 and the activity's screen, camera and AR helpers, and checks what reaches the
 * engine. Touch tests build MotionEvents with event(), giving each pointer its own id and
 * coordinates, and dispatch them to the view. Screen tests adjust the ShadowDisplay and read the
 * static getters. Flag files in the files dir carry bar visibility and the orientation lock across
 * launches, which is why some tests call launch() more than once.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** Drawing and touch, the screen, the camera and AR. */
public class ViewTest extends AppTestBase {

	/**
	 * Each row is {id, x, y}; the current uptime serves as both down time and event time, and the
	 * remaining obtain arguments are fixed.
	 */
	private static MotionEvent event(int action, float[][] pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = (int) pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void rendererAndTouchesReachTheEngine() {
		launch();
		JNIView10 view = view();
		// The surface size reaches the engine together with the screen DPI as screensize, and one
		// drawn frame is one render call.
		view.onSurfaceChanged(null, 800, 480);
		assertEquals(Arrays.asList(800, 480, SprtActivity.GetScreenDPI()), last("screensize"));
		view.onDrawFrame(null);
		assertEquals(1, calls("render").size());

		// Each touch is reported with its pointer id and coordinates: down begins it, move moves
		// it and up ends it.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] {{0, 10, 20}}));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][] {{0, 15, 25}}));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[][] {{0, 15, 25}}));
		assertEquals(Arrays.asList(0, 10f, 20f), last("onTouchBegan"));
		assertEquals(Arrays.asList(0, 15f, 25f), last("onTouchMove"));
		assertEquals(Arrays.asList(0, 15f, 25f), last("onTouchEnded"));
	}

	@Test
	public void eachPointerKeepsItsOwnIdAndCancelEndsThemAll() {
		launch();
		JNIView10 view = view();
		float[][] two = {{3, 1, 2}, {5, 30, 40}};
		// POINTER_DOWN with index 1 in its index bits begins only the second pointer, id 5.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two));
		assertEquals(Arrays.asList(5, 30f, 40f), last("onTouchBegan"));
		// A move reports every pointer, which gives two calls.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, two));
		assertEquals(2, calls("onTouchMove").size());
		// POINTER_UP with index 0 in its index bits ends pointer 3.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, two));
		assertEquals(Arrays.asList(3, 1f, 2f), last("onTouchEnded"));
		// Cancel ends both pointers, bringing onTouchEnded to three calls.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, two));
		assertEquals(3, calls("onTouchEnded").size());
	}

	@Test
	public void barVisibilityIsKeptInFlagFilesAndRestoredAtStart() {
		launch();
		assertTrue(SprtActivity.isEnableBarVisible());
		// Mode 2 hides the bar and writes navi_visible.flg; after a relaunch the view starts with
		// OFF, mode 1 deletes the flag and leads to DOT, and mode 0 leads to ON.
		SprtActivity.setBarVisible(2);
		idle();
		assertFalse(SprtActivity.isBarVisible());
		assertTrue(new File(app.getFilesDir(), "navi_visible.flg").exists());

		// launch() builds the activity anew, and the new activity reads the flag files.
		launch();
		assertEquals(JNIView10.NAVI_VISIBILITY.OFF, view().getNaviVisibility());
		SprtActivity.setBarVisible(1);
		idle();
		assertFalse(new File(app.getFilesDir(), "navi_visible.flg").exists());
		launch();
		assertEquals(JNIView10.NAVI_VISIBILITY.DOT, view().getNaviVisibility());
		SprtActivity.setBarVisible(0);
		idle();
		assertTrue(SprtActivity.isBarVisible());
		launch();
		assertEquals(JNIView10.NAVI_VISIBILITY.ON, view().getNaviVisibility());
	}

	@Test
	public void screenFiguresComeFromTheDisplay() {
		launch();
		Display display = activity.getWindowManager().getDefaultDisplay();
		ShadowDisplay shadow = shadowOf(display);
		shadow.setXdpi(400.2f);
		shadow.setYdpi(401.8f);
		assertEquals(401, SprtActivity.GetScreenDPI());

		// The rotation constant comes back in degrees, so ROTATION_270 gives 270.
		shadow.setRotation(Surface.ROTATION_270);
		assertEquals(270, SprtActivity.GetScreenRotation());

		shadow.setWidth(1920);
		shadow.setHeight(1000);
		shadow.setRealWidth(1920);
		shadow.setRealHeight(1080);
		Point size = new Point();
		display.getSize(size);
		// The size packs the width from getSize into the high 16 bits and the height into the low
		// ones; 1920 and 1000 give 125829120 + 1000.
		assertEquals((size.x << 16) + size.y, SprtActivity.GetScreenSize());
		// With the navigation bar hidden, the real size counts.
		SprtActivity.setBarVisible(2);
		idle();
		// With the bar hidden the real height of 1080 is used instead of 1000.
		assertEquals(1920 * 65536 + 1080, SprtActivity.GetScreenSize());
	}

	@Test
	public void safeAreaIsHalfTheCutoutOnEachSide() {
		launch();
		// The insets are left 10, top 4, right 30 and bottom 0. Left and right sum to 40, half of
		// which gives 20 for indices 0 and 1; top and bottom sum to 4, giving 2 for indices 2 and
		// 3; index 4 gives -1.
		DisplayCutout cutout = new DisplayCutout(Insets.of(10, 4, 30, 0), null, null, null, null);
		view().onApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
		int[] safe = new int[5];
		for (int i = 0; i < 5; i++) {
			safe[i] = ReflectionHelpers.callStaticMethod(SprtActivity.class, "GetSafeAreaPixel",
					ReflectionHelpers.ClassParameter.from(int.class, i));
		}
		assertEquals(Arrays.toString(new int[] {20, 20, 2, 2, -1}), Arrays.toString(safe));
	}

	@Test
	public void orientationLockFollowsTheRotationAndIsRestoredAtStart() {
		launch();
		// Locking also writes orientation_lock.flg.
		SprtActivity.OrientationLock(true);
		assertTrue(SprtActivity.isOrientationLock());
		assertTrue(new File(app.getFilesDir(), "orientation_lock.flg").exists());

		// Clearing the static flag shows that the relaunch restores the lock from the flag file,
		// and at rotation 180 it requests reverse landscape.
		setStatic("s_orientation_lock", false);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		launch();
		assertTrue(SprtActivity.isOrientationLock());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

		// A change of the display's rotation reaches the view.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// The listener is called by hand with 90, and the view's screen_rotation follows the
		// display's ROTATION_90.
		OrientationEventListener listener = ReflectionHelpers.getField(activity, "_orientationListener");
		listener.onOrientationChanged(90);
		assertEquals(90, view().screen_rotation);
		SprtActivity.OrientationLock(false);
	}

	@Test
	public void cameraPreviewComesAndGoesBesideTheView() {
		// With no camera info, turning the camera on fails.
		ShadowCamera.clearCameraInfo();
		launch();
		assertFalse(SprtActivity.HardwareCamera(true, false));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);

		// Once a back camera is added, a call with true as its second argument fails and one with
		// false succeeds, putting a CameraView at index 0 of the view's parent; turning it off
		// leaves the main view at index 0 again.
		assertFalse(SprtActivity.HardwareCamera(true, true));
		assertTrue(SprtActivity.HardwareCamera(true, false));
		assertTrue(SprtActivity.isHardwareCamera());
		ViewGroup root = (ViewGroup) view().getParent();
		assertTrue(root.getChildAt(0) instanceof CameraView);
		assertTrue(SprtActivity.HardwareCamera(false, false));
		assertFalse(SprtActivity.isHardwareCamera());
		assertSame(view(), root.getChildAt(0));
	}

	@Test
	public void previewFramesReachTheEngineAndTheBufferGoesBack() {
		launch();
		CameraView preview = new CameraView(app, 0);
		// Creating the surface opens camera 0; surfaceChanged sets the preview parameters, whose
		// size is read back to compare.
		preview.surfaceCreated(preview.getHolder());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		preview.surfaceChanged(preview.getHolder(), ImageFormat.NV21, 640, 480);
		Camera camera = ReflectionHelpers.getField(preview, "cam");
		Camera.Size size = camera.getParameters().getPreviewSize();

		byte[] frame = new byte[16];
		// A frame reaches the engine with the preview size and true, and the same byte array is
		// handed back to the camera as a callback buffer.
		preview.onPreviewFrame(frame, camera);
		assertEquals(Arrays.asList(frame, size.width, size.height, true), last("onPreview"));
		assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(frame));
	}

	@Test
	public void smartArHoldsTheCameraUntilItEnds() {
		launch();
		// Idling lets whatever SmartArStart posted run; the engine then gets mode 2 as its second
		// argument and the opened Camera as its third.
		SprtActivity.SmartArStart(2);
		idle();
		assertEquals(2, last("SmartArStart").get(1));
		Camera camera = (Camera) last("SmartArStart").get(2);
		assertNotNull(camera);

		// While AR runs, pause and resume are passed on as SmartArPause and SmartArResume; after
		// SmartArEnd the camera is released, ar_camera is null and a further pause sends no
		// SmartArPause.
		controller.pause();
		assertEquals(1, calls("SmartArPause").size());
		controller.resume();
		assertEquals(1, calls("SmartArResume").size());
		SprtActivity.SmartArEnd();
		assertTrue(shadowOf(camera).isReleased());
		controller.pause();
		assertEquals(1, calls("SmartArPause").size());
		assertNull(ReflectionHelpers.getField(view(), "ar_camera"));
	}
}
