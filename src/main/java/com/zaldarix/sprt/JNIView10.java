package com.zaldarix.sprt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL ES 2 view that native code draws into. The renderer passes the surface size and each frame
 * to native code, and touches go to native code with each pointer's id and position. It also holds
 * the camera preview and the camera that SmartAR runs on.
 */
class JNIView10
	extends GLSurfaceView
	implements GLSurfaceView.Renderer
{
	public enum NAVI_VISIBILITY { ON, DOT, OFF }

	int safe_left = 0;
	int safe_right = 0;
	int safe_top = 0;
	int safe_bottom = 0;

	// ms_sample carries the screen's dpi, which screensize passes on as the density.
	private final int ms_sample;
	int screen_rotation = 0;
	private CameraView camera_view = null;
	private Camera ar_camera = null;

	public JNIView10(SprtActivity a, Context context, boolean reuse_egl, int ctx_maj, int ctx_min, int ms_sample) {
		super(context);
		this.ms_sample = ms_sample;
		setEGLContextClientVersion(2);
		// If reuse_egl is false, the EGL context may be lost on pause, and with it every GL object
		// native code made.
		setPreserveEGLContextOnPause(reuse_egl);
		// setRenderer comes last because GLSurfaceView takes no EGL settings once a renderer is
		// set, and the render thread starts here.
		setRenderer(this);
	}

	public NAVI_VISIBILITY getNaviVisibility() {
		return NAVI_VISIBILITY.ON;
	}

	public boolean isEnableNaviVisibility() {
		return false;
	}

	public void setNaviVisibility(NAVI_VISIBILITY v) {
	}

	public void setScreenRotation(int degrees) {
		screen_rotation = degrees;
	}

	// Renderer
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// This runs on the GL thread when the surface first exists and again whenever its size
		// changes, as on rotation.
		JNILib.screensize(width, height, ms_sample);
	}

	public void onDrawFrame(GL10 gl) {
		JNILib.render();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action index only points at the changed pointer for DOWN and UP events. For MOVE and
		// CANCEL, every pointer is walked instead.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				JNILib.onTouchBegan(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					JNILib.onTouchMove(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				JNILib.onTouchEnded(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			// A cancel ends every pointer still down, so native code is never left holding a
			// touch.
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) {
					JNILib.onTouchEnded(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
		}
		// Returning true keeps the rest of the gesture coming after ACTION_DOWN.
		return true;
	}

	@Override
	public void onPause() {
		// SmartAR pauses before the GL thread stops, and it resumes only after the thread
		// restarts.
		if (ar_camera != null) JNILib.SmartArPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ar_camera != null) JNILib.SmartArResume();
	}

	// Camera
	public boolean existCamera() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public boolean existCameraBack() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public boolean existCameraFront() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/** The id of the first camera facing that way, or -1. */
	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) return id;
		}
		return -1;
	}

	/**
	 * dofinish true puts a preview of the front (front_back true) or back camera beside this view,
	 * false removes it. Returns whether the preview is now as asked.
	 */
	public boolean enableCameraPreview(boolean dofinish, boolean front_back) {
		ViewGroup parent = (ViewGroup) getParent();
		// With no parent nothing is added, and the method returns false. Index 0 puts the preview
		// behind this view.
		if (dofinish && camera_view == null && parent != null) {
			int id = findCamera(front_back ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
			if (id < 0) return false;
			camera_view = new CameraView(getContext(), id);
			parent.addView(camera_view, 0);
		} else if (!dofinish && camera_view != null) {
			((ViewGroup) camera_view.getParent()).removeView(camera_view);
			camera_view = null;
		}
		// This is also true when the preview was already in the asked state.
		return isCameraPreview() == dofinish;
	}

	public boolean isCameraPreview() {
		return camera_view != null;
	}

	// SmartAR: the camera stays open while it runs, since native code holds it.
	public void SmartArStart(int mode) {
		// A second start is ignored while the camera is open, and so is its mode.
		if (ar_camera != null) return;
		// Camera.open() gives the first back-facing camera, or null when there is none.
		ar_camera = Camera.open();
		JNILib.SmartArStart(getContext(), mode, ar_camera);
	}

	public void SmartArEnd() {
		if (ar_camera == null) return;
		ar_camera.release();
		ar_camera = null;
	}
}
