/*
 * Shows a camera preview on a surface and hands each preview frame to the native side through
 * JNILib.onPreview. The surface callbacks run the camera's life: surfaceCreated opens the camera
 * and binds it to the surface. surfaceChanged stops the preview, sets format, size and frame
 * buffer, then restarts it. surfaceDestroyed releases the camera and nulls cam, so configure and
 * the two set methods work only while the surface exists. One byte buffer passes back and forth
 * between the camera and onPreviewFrame.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class CameraView
	extends SurfaceView
	implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static String TAG = "CamView";

	private android.hardware.Camera cam = null;
	private byte[] cambuf = null;
	private final int camera_id;
	private int frame_width = 0;
	private int frame_height = 0;

	public CameraView(Context context, int camera_id) {
		super(context);
		this.camera_id = camera_id;
		getHolder().addCallback(this);
	}

	public void configure(int picture_format, int preview_width, int preview_height) {
		setPictureFormat(picture_format);
		setPreviewSize(preview_width, preview_height);

		// The size is read back from the camera rather than taken from the request, because
		// setPreviewSize may choose a smaller size or leave the old one.
		android.hardware.Camera.Parameters cp = cam.getParameters();
		android.hardware.Camera.Size preview = cp.getPreviewSize();
		frame_width = preview.width;
		frame_height = preview.height;
		// Bytes per frame come from the bits per pixel of the active format; for example 640x480
		// in NV21, which has 12 bits per pixel, gives 640*480*12/8 = 460800 bytes.
		int buffer_size = preview.width * preview.height * ImageFormat.getBitsPerPixel(cp.getPreviewFormat()) / 8;
		cambuf = new byte[buffer_size];
	}

	@Override
	public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
		JNILib.onPreview(data, frame_width, frame_height, true);
		// The buffer goes back to the camera, so the next frame has one to fill.
		camera.addCallbackBuffer(data);
	}

	/**
	 * Looks up the requested format among the preview formats and sets it as the preview format.
	 * If no entry matches, the camera settings stay as they are.
	 */
	protected void setPictureFormat(int request_format) {
		Log.d(TAG, "View:surfaceChanged:selectedFormat");
		android.hardware.Camera.Parameters cp = cam.getParameters();
		List<Integer> formats = cp.getSupportedPreviewFormats();
		if (formats != null) {
			for (Integer i : formats) {
				int select_format = i.intValue();
				if (select_format == request_format) {
					Log.d(TAG, "View:surfaceChanged:selectedFormat:" + select_format);
					cp.setPreviewFormat(request_format);
					cam.setParameters(cp);
					break;
				}
			}
		}
	}

	protected void setPreviewSize(int request_width, int request_height) {
		Log.d(TAG, "View:surfaceChanged:selectedSize");
		android.hardware.Camera.Parameters cp = cam.getParameters();
		List<android.hardware.Camera.Size> sizes = cp.getSupportedPreviewSizes();
		if (sizes != null) {
			for (android.hardware.Camera.Size s : sizes) {
				// Takes the first listed size that fits inside the request in both dimensions;
				// which one that is depends on the order the camera lists them, and if none fits
				// the size stays unchanged.
				if ((s.width <= request_width) && (s.height <= request_height)) {
					Log.d(TAG, "View:surfaceChanged:selectedSize:" + s.width + "," + s.height);
					cp.setPreviewSize(s.width, s.height);
					cam.setParameters(cp);
					break;
				}
			}
		}
	}

	// SurfaceHolder.Callback
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "View:surfaceChanged:" + format + ":" + width + "," + height);
		cam.stopPreview();
		// The surface's pixel format is offered as the preview format; it only takes effect when
		// the camera lists it as supported.
		configure(format, width, height);
		// The buffer must be queued before the preview starts, since with a buffered callback a
		// frame is delivered only into a queued buffer.
		cam.addCallbackBuffer(cambuf);
		cam.setPreviewCallbackWithBuffer(this);
		cam.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "View:surfaceCreated");

		cam = android.hardware.Camera.open(camera_id);
		try {
			cam.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		cam.stopPreview();
		cam.release();
		cam = null;
	}
}
