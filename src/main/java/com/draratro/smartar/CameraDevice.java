/*
 * Wraps one android.hardware.Camera for native code: public methods take integer mode codes, turn
 * them into Camera.Parameters settings and return 0 or a negative status code. Preview frames,
 * stills, shutter, focus, exposure, white-balance and error events go back through static native
 * methods tagged with cameraId. The constructor opens or adopts the camera, caches lens optics in
 * a static SparseArray and applies default parameters. Preview runs only while started is set and
 * either no SurfaceView is attached, in which case an OpenGL texture is bound instead, or the
 * attached surface is valid. For that reason start/stop, setNativeVideoOutput and the surface
 * callbacks all go through startPreview and stopPreview. Exposure and white-balance runs unlock
 * the setting and then relock it through delayed messages on the main-thread handler, and the
 * released flag makes late callbacks do nothing.
 */
package com.draratro.smartar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class CameraDevice {
  /**
   * Target size for the default preview pick in chooseBestPreviewSize; the DeviceQuirks flag
   * chooses 640x480 or 480x320.
   */
  private static final int previewWidth = DeviceQuirks.useLargePreview ? 640 : 480;
  private static final int previewHeight = DeviceQuirks.useLargePreview ? 480 : 320;
  /**
   * True only when all three flags hold and the API level is 14 to 16, or exactly 17 with
   * isMsm8974a false; it gates the video-stabilization switches in the defaults and around still
   * capture.
   */
  static final boolean recordingHintSupported =
      DeviceQuirks.supportsFastPreview &&
      DeviceQuirks.isSnapdragon &&
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
      (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && !DeviceQuirks.isMsm8974a);
  /**
   * Lens data per camera index, filled at most once per index by cacheCameraOptics and read by
   * getDeviceInfo; being static, it is shared by every instance.
   */
  private static final SparseArray opticsCache = new SparseArray();
  private static int getPreviewFrameRate(Camera.Parameters parameters) {
    return parameters.getPreviewFrameRate();
  }
  /**
   * Returns the list entry nearest to value, and on a tie keeps the earlier entry because only a
   * strictly smaller distance replaces it. Example: [15, 24, 30] with 30 gives 30, and [15, 20]
   * gives 20. An empty list returns 0, which applyDefaultParameters treats as leaving the rate
   * alone.
   */
  private static int findClosestValue(List list, int value) {
    int size = list.size(), i = 0, bestDistance = 0, bestValue = 0;
    for (; i < size; i++) {
      int candidate = ((Integer)list.get(i));
      int distance = Math.abs(candidate - value);
      if (bestValue == 0 || distance < bestDistance) {
        bestValue = candidate;
        bestDistance = distance;
      }
    }
    return bestValue;
  }
  /**
   * Main-looper handler for delayed relocks: what 1 relocks auto exposure and what 2 relocks auto
   * white balance, each 3000 ms after runAutoExposure or runAutoWhiteBalance unlocked it.
   * message.obj carries the device, and a released device is skipped so its closed camera is not
   * touched.
   */
  static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message message) {
      boolean proc = false;
      switch (message.what) {
        case 1:
          {
            final CameraDevice thisDevice = (CameraDevice)message.obj;
            if (!thisDevice.released) {
              Camera.Parameters parameters = thisDevice.camera.getParameters();
              CameraCompat.setAutoExposureLock(parameters, true);
              thisDevice.camera.setParameters(parameters);
              onAutoExposure(thisDevice.cameraId, true);
              // The running flag is cleared only after the lock is written and native code is
              // notified, so a new run can start only after this one has finished.
              thisDevice.autoExposureRunning = false;
            }
            proc = true;
            break;
          }
        case 2:
          {
            final CameraDevice thisDevice = (CameraDevice)message.obj;
            if (!thisDevice.released) {
              Camera.Parameters parameters = thisDevice.camera.getParameters();
              CameraCompat.setAutoWhiteBalanceLock(parameters, true);
              thisDevice.camera.setParameters(parameters);
              onAutoWhiteBalance(thisDevice.cameraId, true);
              thisDevice.autoWhiteBalanceRunning = false;
            }
            proc = true;
            break;
          }
      }
      if (!proc) {
        super.handleMessage(message);
      }
    }
  };
  /* package-private */ final Camera camera;
  /* package-private */ final int cameraId;
  /* package-private */ final Context context;
  /**
   * Camera index actually in use, which can differ from the requested one after the range fallback
   * in the constructor; facing, rotation and getDeviceInfo read it.
   */
  private final int cameraIndex;
  /**
   * The four extension strings are read by reflection in the constructor and stay null when the
   * extension package or class is absent; applyDefaultParameters then skips both extension
   * settings.
   */
  private final String videoModeKey;
  private final String videoModeOnValue;
  private final String focusAreaKey;
  private final String focusAreaCenterValue;
  /**
   * Weight given to the extension's centered focus area; fixed at 0.
   */
  private final int focusAreaWeight;
  /* package-private */ SurfaceView previewSurface = null;
  /**
   * Platform texture object wrapping textureId while preview goes to an OpenGL texture; null when
   * no texture target is bound.
   */
  private Object nativeTexture = null;
  /**
   * GL texture name behind nativeTexture, or -1 when none exists.
   */
  private int textureId = -1;
  /* package-private */ byte[] previewBuffer = null;
  /* package-private */ int frameWidth = 640;
  /* package-private */ int frameHeight = 480;
  /* package-private */ int previewFormatCode = 1;
  /* package-private */ SurfaceView dummySurfaceView = null;
  /**
   * Set by start() and cleared by stop(); while it is false startPreview does nothing, so surface
   * callbacks arriving before start() do not start the camera.
   */
  private boolean started = false;
  /* package-private */ boolean previewing = false;
  /* package-private */ boolean surfaceValid = false;
  /* package-private */ boolean released = false;
  /* package-private */ boolean stillCaptureRunning = false;
  /* package-private */ boolean autoFocusRunning = false;
  /* package-private */ boolean autoExposureRunning = false;
  /* package-private */ boolean autoWhiteBalanceRunning = false;
  /* package-private */ boolean focusMoving = false;
  /* package-private */ boolean captureQueued = false;

  /**
   * コンストラクタ.
   * @param context コンテキスト
   * @param cameraId カメラID
   * @param cameraIndex カメラインデックス
   * @param camera Cameraインスタンス
   */
  public CameraDevice(final Context context, final int cameraId, final int cameraIndex, final Camera camera) {
    super();
    // Surface lifecycle drives preview: a changed surface counts as usable and preview may start,
    // while a destroyed one stops preview for as long as the surface is gone.
    this.surfaceCallback = new SurfaceHolder.Callback() {
      public void surfaceCreated(final SurfaceHolder holder) {
      }
      public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        surfaceValid = true;
        startPreview();
      }
      public void surfaceDestroyed(final SurfaceHolder holder) {
        surfaceValid = false;
        stopPreview();
      }
    };
    // Frames reach native code only while previewing and only in the single buffer registered by
    // startPreview. After onVideoImage returns, the same buffer is queued again, because with
    // callback buffers the camera delivers the next frame only into a buffer that has been added.
    this.previewCallback = new Camera.PreviewCallback() {
      public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The timestamp comes from SystemClock.uptimeMillis, which counts milliseconds since boot.
        long eventUserNanosec = SystemClock.uptimeMillis();
        if (previewing) {
          if (data == previewBuffer) {
            onVideoImage(cameraId, data, frameWidth, frameHeight, previewFormatCode, eventUserNanosec);
            CameraDevice.this.camera.addCallbackBuffer(data);
          }
        }
      }
    };
    this.shutterCallback = new Camera.ShutterCallback() {
      public void onShutter() {
        if (!released) {
          CameraDevice.onShutter(cameraId);
        }
      }
    };
    this.pictureCallback = new Camera.PictureCallback() {
      public void onPictureTaken(final byte[] data, final Camera camera) {
        if (!released) {
          Camera.Parameters parameters = CameraDevice.this.camera.getParameters();
          // captureStillImage switched stabilization off; it is turned back on here before preview
          // restarts.
          if (recordingHintSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CameraCompat.setVideoStabilization(parameters, true);
            CameraDevice.this.camera.setParameters(parameters);
          }
          // Preview restarts here because capture stopped it. The target bound for the capture is
          // released first, as startPreview binds a new one. The still is delivered afterwards, and
          // the busy flag is cleared last.
          releasePreviewTexture();
          startPreview();
          // Picture size and format come from the parameters read before the restart. The format
          // goes through mapPixelFormats, and an unmapped format leaves formatCode[0] at its
          // initial 0.
          Camera.Size size = parameters.getPictureSize();
          int format = parameters.getPictureFormat(), formatCode[] = new int[1];
          mapPixelFormats(Collections.singletonList(format), formatCode, 1);
          long eventUserNanosec = SystemClock.uptimeMillis();
          onStillImage(cameraId, data, size.width, size.height, formatCode[0], eventUserNanosec);
          // Because this flag is cleared last, captureStillImage refuses a new capture until the
          // still has been handed to native code.
          stillCaptureRunning = false;
        }
      }
    };
    this.autoFocusCallback = new Camera.AutoFocusCallback() {
      public void onAutoFocus(final boolean success, final Camera camera) {
        if (!released) {
          // autoFocusRunning is cleared after native code is told, which allows the next
          // runAutoFocus.
          CameraDevice.onAutoFocus(cameraId, success);
          autoFocusRunning = false;
        }
      }
    };
    this.errorCallback = new Camera.ErrorCallback() {
      public void onError(final int error, final Camera camera) {
        // Unlike the other callbacks, this one has no released check; stopPreview unregisters it.
        CameraDevice.onError(cameraId, error);
      }
    };
    this.context = context;
    this.cameraId = cameraId;
    // Below API 9 the count stays 1, so only index 0 passes the range check.
    int cameras = 1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      cameras = CameraCompat.getNumberOfCameras();
    }
    // An out-of-range index is replaced by the first back-facing camera; getDefaultCameraId
    // returns -1 below API 9 or when no camera faces back.
    if (cameraIndex < 0 || cameraIndex >= cameras) {
      this.cameraIndex = getDefaultCameraId(false);
    } else {
      this.cameraIndex = cameraIndex;
    }
    // A camera passed in by the caller is adopted as is; otherwise this class opens one, and a
    // null result from the open becomes a RuntimeException.
    if (camera != null) {
      this.camera = camera;
    } else {
      if (cameras > 1) {
        // cache the optics of the camera on the other side before opening this one
        Object cameraInfo = CameraCompat.createCameraInfo();
        CameraCompat.loadCameraInfo(this.cameraIndex, cameraInfo);
        // With more than one camera, the optics of the opposite-facing camera are cached by
        // opening and releasing it, so getDeviceInfo can report both sides.
        boolean isFront = CameraCompat.getCameraInfoFacing(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT;
        cacheCameraOptics(getDefaultCameraId(!isFront), null);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        this.camera = CameraCompat.openCamera(this.cameraIndex);
      } else {
        this.camera = Camera.open();
      }
      if (this.camera == null) {
        throw new RuntimeException("camera open was failed");
      }
    }
    // From here on, any RuntimeException releases the camera before it is rethrown, including a
    // camera the caller passed in, so a failed construction leaves no camera open.
    try {
      // With a non-null camera, cacheCameraOptics reads this already open camera instead of
      // opening the index a second time.
      cacheCameraOptics(this.cameraIndex, this.camera);
      Context extContext = null;
      try {
        // The extension package context is loaded with its code so its class loader can reach the
        // extension class. A missing package leaves extContext null, which in turn leaves all four
        // extension strings null.
        extContext = context.createPackageContext("com.sonyericsson.android.camera", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
      } catch (PackageManager.NameNotFoundException e) {}
      Class extValues = null;
      if (extContext != null) {
        try {
          extValues = ReflectionUtils.forName("com.sonyericsson.android.camera.device.CameraExtensionValues", false, extContext.getClassLoader());
        } catch (ReflectiveException e) {}
      }
      if (extValues != null) {
        // readStaticField returns null for any field it cannot read, so a partly readable class
        // can set a key without its value; applyDefaultParameters applies a setting only when both
        // are present.
        videoModeKey = (String)readStaticField(extValues, "KEY_EX_VIDEO_MODE");
        videoModeOnValue = (String)readStaticField(extValues, "EX_ON");
        focusAreaKey = (String)readStaticField(extValues, "KEY_EX_FOCUS_AREA");
        focusAreaCenterValue = (String)readStaticField(extValues, "EX_FOCUS_AREA_CENTER");
      } else {
        videoModeKey = null;
        videoModeOnValue = null;
        focusAreaKey = null;
        focusAreaCenterValue = null;
      }
      focusAreaWeight = 0;
      // Defaults are applied last because applyDefaultParameters reads the extension strings
      // assigned just above.
      applyDefaultParameters();
    } catch (RuntimeException e) {
      this.camera.release();
      throw e;
    }
  }

  /**
   * Converts numAreas packed records of five floats (left, top, right, bottom, weight) from the
   * 0..1 range to the camera area range -1000..1000, and scales each weight by 1000. Example: the
   * record 0.25, 0.25, 0.75, 0.75, 0.5 becomes Rect(-500, -500, 500, 500) with weight 500. buffer
   * must hold at least numAreas*5 floats.
   */
  private List buildFocusAreas(float[] buffer, int numAreas) {
    Object[] areas = new Object[numAreas];
    for (int i = 0; i < numAreas; i++) {
      Rect rect = new Rect(
          (int)(buffer[i * 5 + 0] * 2000.0f) - 1000,
          (int)(buffer[i * 5 + 1] * 2000.0f) - 1000,
          (int)(buffer[i * 5 + 2] * 2000.0f) - 1000,
          (int)(buffer[i * 5 + 3] * 2000.0f) - 1000);
      int weight = (int)(buffer[i * 5 + 4] * 1000.0f);
      Object area = CameraCompat.createArea(rect, weight);
      CameraCompat.setAreaRect(area, rect);
      CameraCompat.setAreaWeight(area, weight);
      areas[i] = area;
    }
    return Arrays.asList(areas);
  }

  /**
   * Fills opticsCache for cameraIndex once, so later calls for the same index return at once. With
   * a null camera it opens that index itself, throws if the open returns null, and releases the
   * camera after reading the parameters.
   */
  private static void cacheCameraOptics(int cameraIndex, Camera camera) {
    if (opticsCache.get(cameraIndex) == null) {
      boolean autoCamera = camera == null;
      if (autoCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          camera = CameraCompat.openCamera(cameraIndex);
        } else {
          camera = Camera.open();
        }
        if (camera == null) {
          throw new RuntimeException("camera open was failed");
        }
      }
      Camera.Parameters parameters = camera.getParameters();
      CameraOptics optics = new CameraOptics();
      optics.focalLength = parameters.getFocalLength();
      optics.horizontalViewAngle = parameters.getHorizontalViewAngle();
      optics.verticalViewAngle = parameters.getVerticalViewAngle();
      opticsCache.put(cameraIndex, optics);
      if (autoCamera) {
        camera.release();
      }
    }
  }

  /**
   * Writes the full display size in pixels into size. It uses getRealSize through reflection on
   * API 17 and above, raw width and height through reflection on API 13 to 16, and plain
   * getWidth/getHeight below that. Any reflective failure becomes a RuntimeException.
   */
  private static void getRealDisplaySize(final Context context, final Point size) {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      try {
        Method getRawWidth = Display.class.getMethod("getRawWidth");
        Method getRawHeight = Display.class.getMethod("getRawHeight");
        size.x = (Integer)getRawWidth.invoke(display);
        size.y = (Integer)getRawHeight.invoke(display);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    } else {
      size.x = display.getWidth();
      size.y = display.getHeight();
    }
  }
  /**
   * Reads a static field through ReflectionUtils and turns any ReflectiveException into null.
   */
  private static Object readStaticField(Class clazz, String name) {
    Object value = null;
    try {
      value = ReflectionUtils.getStaticFieldValue(clazz, name);
    } catch (ReflectiveException e) {}
    return value;
  }

  private static void applyPreviewFrameRate(Camera.Parameters parameters, final int frameRate) {
    parameters.setPreviewFrameRate(frameRate);
  }
  /**
   * Scores each size as the relative width error plus the relative height error, each divided by
   * the smaller of the two values, and keeps the lowest score; scores within 0.00001 go to the
   * smaller area. Example with target 640x480: 640x480 scores 0 and 800x600 scores 160/640 +
   * 120/480 = 0.5, so 640x480 is kept. Throws when no candidate remains, as with an empty list.
   */
  private static Camera.Size chooseBestPreviewSize(final List previewSizes, final int base_width, final int base_height) {
    Camera.Size resultSize = null;
    float bestError = 0.0f;
    for (int i = 0, size = previewSizes.size(); i < size; i++) {
      Camera.Size candidate = (Camera.Size)previewSizes.get(i);
      // Under skipLowResPreview, a 320x240 size is never chosen.
      if (DeviceQuirks.skipLowResPreview && candidate.width == 320 && candidate.height == 240) {
        continue;
      }
      float error =
          (float)Math.abs(candidate.width - base_width) / Math.min(candidate.width, base_width) +
          (float)Math.abs(candidate.height - base_height) / Math.min(candidate.height, base_height);
      if (resultSize == null || error < bestError ||
          Math.abs(error - bestError) < 0.00001f && candidate.width * candidate.height < resultSize.width * resultSize.height) {
        resultSize = candidate;
        bestError = error;
      }
    }
    if (resultSize == null) {
      throw new RuntimeException("no available preview size: " + previewSizes.size());
    }
    return resultSize;
  }
  /**
   * Maps this class's format code to the platform integer used in Camera.Parameters, the reverse
   * of mapPixelFormats for codes 0, 1, 3 and 4. Code 2 and unknown codes log a warning and return
   * -1, which the setters turn into an error status.
   */
  private int toNativeFormat(final int format) {
    int code = -1;
    switch (format) {
      case 0:
        code = 9;
        break;
      case 1:
        code = 17;
        break;
      case 2:
        DeviceUtils.logWarning("unsupported mode: "+format);
        break;
      case 3:
        code = 1;
        break;
      case 4:
        code = 256;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: "+format);
    }
    return code;
  }
  /**
   * Writes up to size entries as width, height pairs, so buffer needs 2*size ints; returns the
   * count written, or 0 for a null list.
   */
  private int copySizes(final List sizes, final int[] buffer, final int size) {
    if (sizes == null) {
      return 0;
    }
    int s = Math.min(sizes.size(), size);
    for (int i = 0; i < s; i++) {
      Camera.Size src = (Camera.Size)sizes.get(i);
      buffer[i * 2 + 0] = src.width;
      buffer[i * 2 + 1] = src.height;
    }
    return s;
  }
  private static List getSupportedFrameRates(Camera.Parameters parameters) {
    return parameters.getSupportedPreviewFrameRates();
  }
  private static void setPushBuffers(SurfaceHolder holder) {
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }
  /**
   * Translates platform format integers into this class's codes (1 to 3, 9 to 0, 17 to 1, 256 to
   * 4). Any other format is skipped without using a slot, and copying stops once destSize codes
   * are written. Returns the count; null input gives 0.
   */
  static int mapPixelFormats(final List src, final int[] dest, final int destSize) {
    if (src == null) {
      return 0;
    }
    int destNext = 0;
    for (int i = 0, ss = src.size(); i < ss && destNext < destSize; i++) {
      int formatCode = (Integer)src.get(i);
      switch (formatCode) {
        case 1:
          dest[destNext++] = 3;
          break;
        case 9:
          dest[destNext++] = 0;
          break;
        case 17:
          dest[destNext++] = 1;
          break;
        case 256:
          dest[destNext++] = 4;
          break;
      }
    }
    return destNext;
  }
  /**
   * Like every GLES20 call, this needs the GL context that created the texture to be current on
   * the calling thread.
   */
  private static void deleteTexture(int textureId) {
    int[] textures = new int[] { textureId };
    GLES20.glDeleteTextures(1, textures, 0);
  }
  /**
   * Registers a focus-move listener (API 16 and above) that records whether continuous focus is
   * moving. When captureStillImage's quirk path has deferred a capture, the listener takes the
   * picture as soon as movement stops. focusMoving is reset to false each time the listener is
   * installed.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void setAutoFocusMoveListener() {
    focusMoving = false;
    camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
      public void onAutoFocusMoving(boolean start, Camera camera) {
        if (!released) {
          focusMoving = start;
          // captureQueued is cleared before takePicture so one queued capture cannot fire twice.
          if (captureQueued && !start) {
            captureQueued = false;
            CameraDevice.this.camera.takePicture(shutterCallback, null, null, pictureCallback);
          }
        }
      }
    });
  }
  /**
   * Reads the supported lists once and writes every default in a single setParameters call. The
   * preview size is the one closest to previewWidth x previewHeight, the frame rate the one
   * closest to 30, and each other mode is set only if the camera lists it.
   */
  private void applyDefaultParameters() {
    Camera.Parameters parameters = camera.getParameters();
    List previewSizes = parameters.getSupportedPreviewSizes();
    List previewFormats = parameters.getSupportedPreviewFormats();
    List frameRates = getSupportedFrameRates(parameters);
    List focusModes = parameters.getSupportedFocusModes();
    List sceneModes = parameters.getSupportedSceneModes();
    List wbModes = parameters.getSupportedWhiteBalance();
    if (previewFormats != null && previewFormats.indexOf(ImageFormat.NV21) != -1) {
      parameters.setPreviewFormat(ImageFormat.NV21);
    }
    if (wbModes != null && wbModes.indexOf(Camera.Parameters.WHITE_BALANCE_AUTO) != -1) {
      parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    }
    if (sceneModes != null && sceneModes.indexOf(Camera.Parameters.SCENE_MODE_SPORTS) != -1 && !DeviceQuirks.isSceneModeUnsupported) {
      parameters.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
    }
    if (previewSizes != null) {
      final Camera.Size bestSize =
          chooseBestPreviewSize(
              previewSizes,
              previewWidth,
              previewHeight);
      parameters.setPreviewSize(bestSize.width, bestSize.height);
    }
    if (frameRates != null) {
      // findClosestValue returns 0 for an empty list, and in that case the camera keeps its
      // current rate.
      final int bestFrameRate = findClosestValue(frameRates, 30);
      if (bestFrameRate != 0) {
        applyPreviewFrameRate(parameters, bestFrameRate);
      }
    }
    // When neither focus mode is offered, the camera keeps its own focus mode.
    if (focusModes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) != -1) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    } else if (focusModes.indexOf(Camera.Parameters.FOCUS_MODE_INFINITY) != -1) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
    }
    if (recordingHintSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      CameraCompat.setVideoStabilization(parameters, true);
    }
    if (videoModeKey != null && videoModeOnValue != null) {
      parameters.set(videoModeKey, videoModeOnValue);
    }
    if (focusAreaKey != null && focusAreaCenterValue != null) {
      parameters.set(focusAreaKey, focusAreaCenterValue);
      // With focus areas supported, the first reported area is reset to an empty Rect with
      // focusAreaWeight, or a one-area list is built when the camera reports none; the list is
      // then written back.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
          CameraCompat.getMaxNumFocusAreas(parameters) > 0) {
        List areas = CameraCompat.getFocusAreas(parameters);
        if (areas == null) {
          Object area = CameraCompat.createArea(new Rect(), focusAreaWeight);
          areas = new ArrayList();
          areas.add(area);
        } else {
          Object area = areas.get(0);
          CameraCompat.setAreaRect(area, new Rect());
          CameraCompat.setAreaWeight(area, focusAreaWeight);
        }
        CameraCompat.setFocusAreas(parameters, areas);
      }
    }
    camera.setParameters(parameters);
  }
  /**
   * Binds the preview output: the attached SurfaceView's holder when there is one, otherwise on
   * API 11 and above a new external GL texture wrapped by CameraCompat. Below API 11 with no
   * SurfaceView, nothing is bound. Each texture bind creates a new texture, so
   * releasePreviewTexture has to run between binds.
   */
  private void bindPreviewTarget() {
    if (previewSurface != null) {
      try {
        camera.setPreviewDisplay(previewSurface.getHolder());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        textureId = createSurfaceTexture();
        nativeTexture = CameraCompat.createNativeTexture(textureId);
        CameraCompat.setPreviewTexture(camera, nativeTexture);
      }
    }
  }
  /**
   * Detaches any display and, when a texture target exists, releases its wrapper on API 14 and
   * above and deletes the GL texture, resetting textureId to -1. stopPreview and the picture
   * callback call this before the next bind.
   */
  private void releasePreviewTexture() {
    try {
      camera.setPreviewDisplay(null);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (nativeTexture != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          CameraCompat.releaseNativeTexture(nativeTexture);
        }
        nativeTexture = null;
        deleteTexture(textureId);
        textureId = -1;
      }
    }
  }
  /**
   * Generates one GL_TEXTURE_EXTERNAL_OES texture with nearest filtering and edge clamping, then
   * unbinds it; the returned name feeds the platform texture wrapper.
   */
  private static int createSurfaceTexture() {
    int[] textures = new int[]{0};
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    return textures[0];
  }
  /**
   * Starts preview only when it is not already running, started is set, and either no SurfaceView
   * is attached or its surface is valid. Otherwise it returns quietly, and a later start(),
   * surfaceChanged or setNativeVideoOutput call tries again.
   */
  final void startPreview() {
    if (!previewing) {
      if (started) {
        if (previewSurface == null || surfaceValid) {
          previewing = true;
          Camera.Parameters parameters = camera.getParameters();
          bindPreviewTarget();
          // Size and format are cached here for the frame callback. A parameter change therefore
          // has to pass through stopPreview and startPreview to refresh them, as the preview size,
          // format and fps setters do.
          Camera.Size size = parameters.getPreviewSize();
          frameWidth = size.width;
          frameHeight = size.height;
          int format = parameters.getPreviewFormat(), formatCode[] = new int[1];
          mapPixelFormats(Collections.singletonList(format), formatCode, 1);
          previewFormatCode = formatCode[0];
          // allocate packed buffer, rounded up to the next 4 KiB boundary
          int bufferSize = FrameBufferUtils.computeBufferSize(size.width, size.height, format);
          // Example: if computeBufferSize returned 460800, masking gives 458752 and adding 0x1000
          // gives 462848; a size already on a 4 KiB boundary still gains one full 4 KiB.
          bufferSize = (bufferSize & ~0xfff) + 0x1000;
          // The buffer is reused across restarts and reallocated only when the rounded size
          // changes.
          if (previewBuffer == null || previewBuffer.length != bufferSize) {
            previewBuffer = new byte[bufferSize];
          }
          camera.addCallbackBuffer(previewBuffer);
          camera.setPreviewCallbackWithBuffer(previewCallback);
          camera.setErrorCallback(errorCallback);
          camera.startPreview();
          // Skipped only when the manufacturer string equals the fixed name and
          // DeviceQuirks.isOmap is also set. The toggle applies the first supported rate that
          // differs from the current one, then restores the current rate.
          if (!Build.MANUFACTURER.equals("FUJITSU") || !DeviceQuirks.isOmap) {
            // briefly switch to another frame rate and back
            List supportedRates = getSupportedFrameRates(parameters);
            if (supportedRates != null) {
              int defaultFrameRate = getPreviewFrameRate(parameters);
              for (int i = 0, ns = supportedRates.size(); i < ns; i++) {
                int rate = (Integer)supportedRates.get(i);
                if (rate != defaultFrameRate) {
                  applyPreviewFrameRate(parameters, rate);
                  camera.setParameters(parameters);
                  applyPreviewFrameRate(parameters, defaultFrameRate);
                  camera.setParameters(parameters);
                  break;
                }
              }
            }
          }
        }
      }
    }
  }
  /**
   * Undoes startPreview only while previewing: stops the camera, unregisters the frame and error
   * callbacks, and releases the bound target. previewBuffer is kept for reuse.
   */
  final void stopPreview() {
    if (previewing) {
      previewing = false;
      camera.stopPreview();
      camera.setPreviewCallbackWithBuffer(null);
      camera.setErrorCallback(null);
      releasePreviewTexture();
    }
  }
  /**
   * Returns the first camera index whose facing matches, or -1 when none matches or below API 9,
   * where camera info is not queried.
   */
  public static int getDefaultCameraId(boolean front) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      int wantedFacing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
      Object cameraInfo = CameraCompat.createCameraInfo();
      int cameras = CameraCompat.getNumberOfCameras();
      for (int i = 0; i < cameras; i++) {
        CameraCompat.loadCameraInfo(i, cameraInfo);
        if (CameraCompat.getCameraInfoFacing(cameraInfo) == wantedFacing) {
          return i;
        }
      }
    }
    return -1;
  }
  /**
   * Lens data captured by cacheCameraOptics: focal length and the horizontal and vertical view
   * angles reported by Camera.Parameters.
   */
  static final class CameraOptics {
    public float focalLength;
    public float horizontalViewAngle;
    public float verticalViewAngle;
  }
  /**
   * Each callback is created once in the constructor and kept, so removeCallback in release and
   * setNativeVideoOutput removes the same object that addCallback registered.
   */
  private final SurfaceHolder.Callback surfaceCallback;
  private final Camera.PreviewCallback previewCallback;
  final Camera.ShutterCallback shutterCallback;
  final Camera.PictureCallback pictureCallback;
  private final Camera.AutoFocusCallback autoFocusCallback;
  private final Camera.ErrorCallback errorCallback;

  /**
   * Native receivers for camera events; each takes cameraId so native code can tell devices apart.
   */
  static native void onAutoFocus(int cameraId, boolean success);
  static native void onAutoExposure(int cameraId, boolean completed);
  static native void onAutoWhiteBalance(int cameraId, boolean completed);
  static native void onError(int cameraId, int code);
  static native void onShutter(int cameraId);
  static native void onVideoImage(int cameraId, byte[] packedBuffer, int frameWidth, int frameHeight, int previewFormatCode, long eventUserNanosec);

  /* package-private */ static native void onStillImage(int cameraId, byte[] data, int width, int height, int format, long eventUserNanosec);

  /**
   * Starts an asynchronous still capture and returns 0 at once, or the in-progress code while a
   * capture is still running. Preview is stopped, a fresh target is bound and the camera restarted
   * with only a one-shot callback, so the first frame after the restart triggers takePicture.
   * previewing stays false meanwhile, so no frame reaches onVideoImage until pictureCallback
   * restarts normal preview.
   */
  public int captureStillImage() {
    if (stillCaptureRunning) {
      return -2138308594;
    }
    stillCaptureRunning = true;
    stopPreview();
    if (recordingHintSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      Camera.Parameters parameters = camera.getParameters();
      CameraCompat.setVideoStabilization(parameters, false);
      camera.setParameters(parameters);
    }
    // For isMsm8x26a on API 16 and above, a focus-move listener is installed so a capture held
    // back while focus moves can fire once focus settles.
    if (DeviceQuirks.isMsm8x26a && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setAutoFocusMoveListener();
    }
    bindPreviewTarget();
    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
      public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (!released) {
          // In this case the picture is taken 300 ms after the first frame, or handed to the
          // focus-move listener if focus is moving at that moment; without the listener
          // focusMoving keeps its initial false.
          if (DeviceQuirks.isMsm8x26a) {
            mainHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (!released) {
                  if (focusMoving) {
                    captureQueued = true;
                  } else {
                    CameraDevice.this.camera.takePicture(shutterCallback, null, null, pictureCallback);
                  }
                }
              }
            }, 300);
          } else {
            CameraDevice.this.camera.takePicture(shutterCallback, null, null, pictureCallback);
          }
        }
      }
    });
    camera.startPreview();
    return 0;
  }

  /**
   * Packs 15 floats: slot 0 is the camera index, 1–2 the preview size, 3–4 the picture size. Slot
   * 5 is set to 1 when back-camera optics are cached, with focal length and view angles in 6–8,
   * and slot 9 does the same for the front camera with 10–12. Slots 13–14 hold the real display
   * size, and missing optics leave their slots at 0.
   */
  public float[] getDeviceInfo() {
    Camera.Parameters params = camera.getParameters();
    Camera.Size previewSize = params.getPreviewSize();
    Camera.Size pictureSize = params.getPictureSize();
    float[] buffer = new float[15];
    buffer[0] = cameraIndex;
    buffer[1] = previewSize.width;
    buffer[2] = previewSize.height;
    buffer[3] = pictureSize.width;
    buffer[4] = pictureSize.height;
    int mainCameraId = getDefaultCameraId(false);
    CameraOptics mainOptics = (CameraOptics)opticsCache.get(mainCameraId);
    if (mainOptics != null) {
      buffer[5] = 1;
      buffer[6] = mainOptics.focalLength;
      buffer[7] = mainOptics.horizontalViewAngle;
      buffer[8] = mainOptics.verticalViewAngle;
    }
    int subCameraId = getDefaultCameraId(true);
    CameraOptics subOptics = (CameraOptics)opticsCache.get(subCameraId);
    if (subOptics != null) {
      buffer[9] = 1;
      buffer[10] = subOptics.focalLength;
      buffer[11] = subOptics.horizontalViewAngle;
      buffer[12] = subOptics.verticalViewAngle;
    }
    Point displaySize = new Point();
    getRealDisplaySize(context, displaySize);
    buffer[13] = displaySize.x;
    buffer[14] = displaySize.y;
    return buffer;
  }

  /**
   * Maps facing to 1 for front and 0 for back, throwing on any other value; below API 9 it returns
   * 0.
   */
  public int getFacing() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      final Object cameraInfo = CameraCompat.createCameraInfo();
      CameraCompat.loadCameraInfo(cameraIndex, cameraInfo);
      int facing = CameraCompat.getCameraInfoFacing(cameraInfo);
      switch (facing) {
        case Camera.CameraInfo.CAMERA_FACING_FRONT:
          return 1;
        case Camera.CameraInfo.CAMERA_FACING_BACK:
          return 0;
        default:
          throw new RuntimeException("unexpected value: " + facing);
      }
    } else {
      return 0;
    }
  }

  /**
   * Returns the current focal length, or 0 when the camera or its parameters are null.
   */
  public float getFocalLength() {
    float value = 0.0f;
    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      if (params != null) {
        value = params.getFocalLength();
      }
    }
    return value;
  }

  public float getFovY() {
    float value = 0.0f;
    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      if (params != null) {
        value = params.getVerticalViewAngle();
      }
    }
    return value;
  }

  /**
   * Returns 0 below API 14.
   */
  public int getMaxNumExposureAreas() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
           CameraCompat.getMaxNumExposureAreas(camera.getParameters()) : 0;
  }

  public int getMaxNumFocusAreas() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
           CameraCompat.getMaxNumFocusAreas(camera.getParameters()) : 0;
  }

  /**
   * Scans up to 32 supported picture sizes and takes a size only if both its width and height are
   * at least the best so far, so the result depends on list order. Example: 1024x768, 2048x1536,
   * 1920x1080 gives 2048x1536, since 1920x1080 is smaller on both sides. The array must hold
   * exactly 2 ints; otherwise, or when no size is found, a negative code is returned.
   */
  public int getMaxStillImageSize(int[] size) {
    int error = 0;
    if (size.length != 2) {
      error = -2138308602;
    } else {
      size[0] = 0;
      size[1] = 0;
      final int bufferSize = 64;
      final int[] buffer = new int[bufferSize];
      // each size takes two entries in the buffer
      int s = getSupportedStillImageSize(buffer, bufferSize / 2);
      for (int i = 0; i < s * 2; i += 2) {
        if (buffer[i] >= size[0] && buffer[i + 1] >= size[1]) {
          size[0] = buffer[i];
          size[1] = buffer[i + 1];
        }
      }
      if (size[0] == 0 || size[1] == 0) {
        error = -2138308608;
      }
    }
    return error;
  }

  public Camera getNativeDevice() {
    return camera;
  }

  /**
   * Returns the sensor orientation from camera info on API 9 and above. Below that it is derived
   * from display rotation: a device whose natural orientation is landscape reports 90 at
   * ROTATION_0 or ROTATION_180 and 0 at the other two, and a portrait one reports the opposite.
   */
  public int getRotation() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      final Object cameraInfo = CameraCompat.createCameraInfo();
      CameraCompat.loadCameraInfo(cameraIndex, cameraInfo);
      int rotation = CameraCompat.getCameraInfoOrientation(cameraInfo);
      switch (rotation) {
        case 0:
          return 0;
        case 90:
          return 90;
        case 180:
          return 180;
        case 270:
          return 270;
        default:
          throw new RuntimeException("unexpected value: " + rotation);
      }
    } else {
      int displayRotation = DeviceUtils.getDisplayRotation(context);
      boolean defaultLandscape = DeviceUtils.isDefaultLandscape(context);
      switch (displayRotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
          return (defaultLandscape ? 90 : 0);
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
          return (defaultLandscape ? 0 : 90);
        default:
          throw new RuntimeException("unexpected value: " + displayRotation);
      }
    }
  }

  /**
   * Checks the DeviceQuirks flags in the order written and returns the label of the first one set,
   * or null when none is.
   */
  public String getSocName() {
    return DeviceQuirks.isMsm8974a ? "SNAPDRAGON_MSM8974A" :
      DeviceQuirks.isMsm8960a ? "SNAPDRAGON_MSM8960A" :
      DeviceQuirks.isMsm8660a ? "SNAPDRAGON_MSM8660A" :
      DeviceQuirks.isMsm8x26a ? "SNAPDRAGON_MSM8X26A" :
      DeviceQuirks.isSnapdragon ? "SNAPDRAGON" :
      DeviceQuirks.isTegra ? "TEGRA" :
      DeviceQuirks.isOmap ? "OMAP" :
      DeviceQuirks.isExynos ? "EXYNOS" : null;
  }

  /**
   * Writes the current picture size into a 2-int array; a wrong length or a null camera or
   * parameters gives a negative code.
   */
  public int getStillImageSize(int[] size) {
    int error = 0;
    if (size.length != 2) {
      error = -2138308602;
    } else {
      size[0] = 0;
      size[1] = 0;
      if (camera != null) {
        final Camera.Parameters params = camera.getParameters();
        if (params != null) {
          final Camera.Size pictureSize = params.getPictureSize();
          size[0] = pictureSize.width;
          size[1] = pictureSize.height;
        } else {
          error = -2138308608;
        }
      } else {
        error = -2138308608;
      }
    }
    return error;
  }

  /**
   * Lists exposure codes: 1 first whenever size allows, then 0 on API 14 and above when
   * CameraCompat reports lock support. These match setExposureMode, where 0 locks and 1 unlocks.
   */
  public int getSupportedExposureMode(int[] mode, int size) {
    int nsize = 0;
    final Camera.Parameters params = camera.getParameters();
    if (nsize < size) {
      mode[nsize++] = 1;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
        nsize < size && CameraCompat.supportsExposureLockMode(params)) {
      mode[nsize++] = 0;
    }
    return nsize;
  }

  /**
   * Translates the camera's flash mode strings into codes 0–4 in the camera's order, skipping
   * unknown strings without using a slot; setFlashMode accepts the same codes.
   */
  public int getSupportedFlashMode(int[] mode, int size) {
    final List<String> flashModes = camera.getParameters().getSupportedFlashModes();
    if (flashModes == null) {
      return 0;
    }
    int nsize = 0;
    for (int i = 0, ns = flashModes.size(); i < ns && nsize < size; i++) {
      final String flashMode = flashModes.get(i);
      if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
        mode[nsize++] = 0;
      } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
        mode[nsize++] = 1;
      } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
        mode[nsize++] = 2;
      } else if (Camera.Parameters.FLASH_MODE_RED_EYE.equals(flashMode)) {
        mode[nsize++] = 3;
      } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
        mode[nsize++] = 4;
      }
    }
    return nsize;
  }

  /**
   * Same scheme for focus modes, with codes 0–6 matching setFocusMode.
   */
  public int getSupportedFocusMode(int[] mode, int size) {
    final List<String> focusModes = camera.getParameters().getSupportedFocusModes();
    if (focusModes == null) {
      return 0;
    }
    int nsize = 0;
    for (int i = 0, ns = focusModes.size(); i < ns && nsize < size; i++) {
      final String focusMode = focusModes.get(i);
      if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
        mode[nsize++] = 0;
      } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
        mode[nsize++] = 1;
      } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode)) {
        mode[nsize++] = 2;
      } else if (Camera.Parameters.FOCUS_MODE_EDOF.equals(focusMode)) {
        mode[nsize++] = 3;
      } else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode)) {
        mode[nsize++] = 4;
      } else if (Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode)) {
        mode[nsize++] = 5;
      } else if (Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
        mode[nsize++] = 6;
      }
    }
    return nsize;
  }

  /**
   * Reports no scene modes when the camera lists none or DeviceQuirks marks scene modes
   * unsupported; codes 0–15 match setSceneMode.
   */
  public int getSupportedSceneMode(int[] mode, int size) {
    final List<String> sceneModes = camera.getParameters().getSupportedSceneModes();
    if (sceneModes == null) {
      return 0;
    }
    if (DeviceQuirks.isSceneModeUnsupported) {
      return 0;
    }
    int nsize = 0;
    for (int i = 0, ns = sceneModes.size(); i < ns && nsize < size; i++) {
      final String sceneMode = sceneModes.get(i);
      if (Camera.Parameters.SCENE_MODE_ACTION.equals(sceneMode)) {
        mode[nsize++] = 0;
      } else if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
        mode[nsize++] = 1;
      } else if (Camera.Parameters.SCENE_MODE_BARCODE.equals(sceneMode)) {
        mode[nsize++] = 2;
      } else if (Camera.Parameters.SCENE_MODE_BEACH.equals(sceneMode)) {
        mode[nsize++] = 3;
      } else if (Camera.Parameters.SCENE_MODE_CANDLELIGHT.equals(sceneMode)) {
        mode[nsize++] = 4;
      } else if (Camera.Parameters.SCENE_MODE_FIREWORKS.equals(sceneMode)) {
        mode[nsize++] = 5;
      } else if (Camera.Parameters.SCENE_MODE_LANDSCAPE.equals(sceneMode)) {
        mode[nsize++] = 6;
      } else if (Camera.Parameters.SCENE_MODE_NIGHT.equals(sceneMode)) {
        mode[nsize++] = 7;
      } else if (Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT.equals(sceneMode)) {
        mode[nsize++] = 8;
      } else if (Camera.Parameters.SCENE_MODE_PARTY.equals(sceneMode)) {
        mode[nsize++] = 9;
      } else if (Camera.Parameters.SCENE_MODE_PORTRAIT.equals(sceneMode)) {
        mode[nsize++] = 10;
      } else if (Camera.Parameters.SCENE_MODE_SNOW.equals(sceneMode)) {
        mode[nsize++] = 11;
      } else if (Camera.Parameters.SCENE_MODE_SPORTS.equals(sceneMode)) {
        mode[nsize++] = 12;
      } else if (Camera.Parameters.SCENE_MODE_STEADYPHOTO.equals(sceneMode)) {
        mode[nsize++] = 13;
      } else if (Camera.Parameters.SCENE_MODE_SUNSET.equals(sceneMode)) {
        mode[nsize++] = 14;
      } else if (Camera.Parameters.SCENE_MODE_THEATRE.equals(sceneMode)) {
        mode[nsize++] = 15;
      }
    }
    return nsize;
  }

  /**
   * Picture formats pass through mapPixelFormats, so only the four mapped formats can appear.
   */
  public int getSupportedStilImageFormat(int[] format, int size) {
    return mapPixelFormats(camera.getParameters().getSupportedPictureFormats(), format, size);
  }

  public int getSupportedStillImageSize(int[] size, int capacity) {
    return copySizes(camera.getParameters().getSupportedPictureSizes(), size, capacity);
  }

  public int getSupportedVideoImageFormat(int[] format, int size) {
    return mapPixelFormats(camera.getParameters().getSupportedPreviewFormats(), format, size);
  }

  /**
   * Fills min, max pairs in thousandths of a frame per second, so range needs 2*size ints. Below
   * API 9 each single rate becomes a pair from 1000 to rate*1000; for example, 30 gives 1000 and
   * 30000.
   */
  public int getSupportedVideoImageFpsRange(int[] range, int size) {
    int nsize = 0;
    Camera.Parameters params = camera.getParameters();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      List fpsRanges = CameraCompat.getSupportedPreviewFpsRanges(params);
      if (fpsRanges == null) {
        return 0;
      }
      nsize = Math.min(fpsRanges.size(), size);
      for (int i = 0; i < nsize; i++) {
        int[] fpsRange = (int[])fpsRanges.get(i);
        range[i * 2 + 0] = fpsRange[0];
        range[i * 2 + 1] = fpsRange[1];
      }
    } else {
      List frameRates = getSupportedFrameRates(params);
      if (frameRates == null) {
        return 0;
      }
      nsize = Math.min(frameRates.size(), size);
      for (int i = 0; i < nsize; i++) {
        int frameRate = (Integer)frameRates.get(i);
        range[i * 2 + 0] = 1000;
        range[i * 2 + 1] = frameRate * 1000;
      }
    }
    return nsize;
  }

  /**
   * Under skipLowResPreview, the first 320x240 entry is removed from a copy, leaving the camera's
   * list untouched and matching the size chooseBestPreviewSize skips.
   */
  public int getSupportedVideoImageSize(int[] size, int capacity) {
    List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
    if (DeviceQuirks.skipLowResPreview && sizes != null) {
      for (int i = 0, ns = sizes.size(); i < ns; i++) {
        Camera.Size candidate = sizes.get(i);
        if (candidate.width == 320 && candidate.height == 240) {
          sizes = new ArrayList(sizes);
          sizes.remove(i);
          break;
        }
      }
    }
    return copySizes(sizes, size, capacity);
  }

  /**
   * Codes 0–7 mirror setWhiteBalanceMode, and code 8, the lock, is appended last on API 14 and
   * above when it is supported and space remains.
   */
  public int getSupportedWhiteBalanceMode(int[] mode, int size) {
    Camera.Parameters params = camera.getParameters();
    List<String> supportedList = params.getSupportedWhiteBalance();
    if (supportedList == null) {
      return 0;
    }
    int nsize = 0;
    for (int i = 0, ns = supportedList.size(); i < ns && nsize < size; i++) {
      String whiteBalance = supportedList.get(i);
      if (Camera.Parameters.WHITE_BALANCE_AUTO.equals(whiteBalance)) {
        mode[nsize++] = 0;
      } else if (Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT.equals(whiteBalance)) {
        mode[nsize++] = 1;
      } else if (Camera.Parameters.WHITE_BALANCE_DAYLIGHT.equals(whiteBalance)) {
        mode[nsize++] = 2;
      } else if (Camera.Parameters.WHITE_BALANCE_FLUORESCENT.equals(whiteBalance)) {
        mode[nsize++] = 3;
      } else if (Camera.Parameters.WHITE_BALANCE_INCANDESCENT.equals(whiteBalance)) {
        mode[nsize++] = 4;
      } else if (Camera.Parameters.WHITE_BALANCE_SHADE.equals(whiteBalance)) {
        mode[nsize++] = 5;
      } else if (Camera.Parameters.WHITE_BALANCE_TWILIGHT.equals(whiteBalance)) {
        mode[nsize++] = 6;
      } else if (Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT.equals(whiteBalance)) {
        mode[nsize++] = 7;
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
        nsize < size && CameraCompat.supportsWhiteBalanceLockMode(params)) {
      mode[nsize++] = 8;
    }
    return nsize;
  }

  /**
   * Same contract as getStillImageSize, but for the current preview size.
   */
  public int getVideoImageSize(int[] size) {
    int error = 0;
    if (size.length != 2) {
      error = -2138308602;
    } else {
      size[0] = 0;
      size[1] = 0;
      if (camera != null) {
        final Camera.Parameters params = camera.getParameters();
        if (params != null) {
          final Camera.Size previewSize = params.getPreviewSize();
          size[0] = previewSize.width;
          size[1] = previewSize.height;
        } else {
          error = -2138308608;
        }
      } else {
        error = -2138308608;
      }
    }
    return error;
  }

  /**
   * Returns 1 when the manufacturer string, upper-cased in the English locale so the device
   * language cannot change the result, contains the fixed token; otherwise 0.
   */
  public int isSony() {
    if (Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains("SONY")) {
      return 1;
    }
    return 0;
  }

  /**
   * A second call does nothing. released is set first so later callbacks and delayed handler
   * messages ignore this device, and the surface callback is removed so surface events stop
   * reaching the closed camera.
   */
  public void release() {
    if (!released) {
      released = true;
      if (previewSurface != null) {
        previewSurface.getHolder().removeCallback(surfaceCallback);
      }
      camera.release();
    }
  }

  /**
   * Unlocks auto exposure and schedules message 1, which relocks it 3000 ms later and then calls
   * onAutoExposure. Returns 0, the in-progress code while a run is pending, or the code used for
   * unsupported requests below API 14 or without lock support.
   */
  public int runAutoExposure() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported API on this device");
      return -2138308603;
    }
    if (autoExposureRunning) {
      return -2138308594;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (!CameraCompat.isAutoExposureLockSupported(parameters)) {
      return -2138308603;
    }
    autoExposureRunning = true;
    CameraCompat.setAutoExposureLock(parameters, false);
    camera.setParameters(parameters);
    // lock the exposure again after a fixed delay
    Message message = mainHandler.obtainMessage(1, this);
    mainHandler.sendMessageDelayed(message, 3000);
    return 0;
  }

  /**
   * Starts one autofocus pass; autoFocusCallback reports the result and clears the flag, and
   * setFocusMode can cancel the pass.
   */
  public int runAutoFocus() {
    if (autoFocusRunning) {
      return -2138308594;
    }
    autoFocusRunning = true;
    camera.autoFocus(autoFocusCallback);
    return 0;
  }

  /**
   * White-balance counterpart of runAutoExposure, using message 2.
   */
  public int runAutoWhiteBalance() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported API on this device");
      return -2138308603;
    }
    if (autoWhiteBalanceRunning) {
      return -2138308594;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (!CameraCompat.isAutoWhiteBalanceLockSupported(parameters)) {
      return -2138308603;
    }
    autoWhiteBalanceRunning = true;
    CameraCompat.setAutoWhiteBalanceLock(parameters, false);
    camera.setParameters(parameters);
    // lock the white balance again after a fixed delay
    Message message = mainHandler.obtainMessage(2, this);
    mainHandler.sendMessageDelayed(message, 3000);
    return 0;
  }

  /**
   * Areas come from buildFocusAreas, so buffer uses the same five-float records.
   */
  public int setExposureAreas(float[] buffer, int numAreas) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported API on this device");
      return -2138308603;
    }
    List areas = buildFocusAreas(buffer, numAreas);
    final Camera.Parameters params = camera.getParameters();
    CameraCompat.setExposureAreas(params, areas);
    camera.setParameters(params);
    return 0;
  }

  /**
   * Code 0 locks auto exposure and code 1 unlocks it; on API 14 and above either code cancels a
   * pending relock and clears autoExposureRunning, so the handler does not overwrite this choice.
   */
  public int setExposureMode(int mode) {
    boolean enabled;
    switch (mode) {
      case 0:
        enabled = true;
        break;
      case 1:
        enabled = false;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: " + mode);
        return -2138308603;
    }
    // Below API 14 only unlocking is accepted, and it writes the parameters back unchanged.
    if (mode == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported mode: " + mode);
      return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // removeMessages without an object drops pending message 1 for every CameraDevice, not only
      // this one.
      mainHandler.removeMessages(1);
      autoExposureRunning = false;
      CameraCompat.setAutoExposureLock(params, enabled);
    }
    camera.setParameters(params);
    return 0;
  }

  public int setFlashMode(int mode) {
    String value = null;
    switch (mode) {
      case 0:
        value = Camera.Parameters.FLASH_MODE_AUTO;
        break;
      case 1:
        value = Camera.Parameters.FLASH_MODE_OFF;
        break;
      case 2:
        value = Camera.Parameters.FLASH_MODE_ON;
        break;
      case 3:
        value = Camera.Parameters.FLASH_MODE_RED_EYE;
        break;
      case 4:
        value = Camera.Parameters.FLASH_MODE_TORCH;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: " + mode);
        return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    params.setFlashMode(value);
    camera.setParameters(params);
    return 0;
  }

  /**
   * Same packing and flow as setExposureAreas, applied as focus areas.
   */
  public int setFocusAreas(float[] buffer, int numAreas) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported API on this device");
      return -2138308603;
    }
    List areas = buildFocusAreas(buffer, numAreas);
    final Camera.Parameters params = camera.getParameters();
    CameraCompat.setFocusAreas(params, areas);
    camera.setParameters(params);
    return 0;
  }

  /**
   * A running autofocus is cancelled and its flag cleared first, so runAutoFocus is allowed again
   * after the mode change.
   */
  public int setFocusMode(int mode) {
    if (autoFocusRunning) {
      autoFocusRunning = false;
      camera.cancelAutoFocus();
    }
    String value = null;
    switch (mode) {
      case 0:
        value = Camera.Parameters.FOCUS_MODE_AUTO;
        break;
      case 1:
        value = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        break;
      case 2:
        value = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        break;
      case 3:
        value = Camera.Parameters.FOCUS_MODE_EDOF;
        break;
      case 4:
        value = Camera.Parameters.FOCUS_MODE_FIXED;
        break;
      case 5:
        value = Camera.Parameters.FOCUS_MODE_INFINITY;
        break;
      case 6:
        value = Camera.Parameters.FOCUS_MODE_MACRO;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: " + mode);
        return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    params.setFocusMode(value);
    camera.setParameters(params);
    return 0;
  }

  /**
   * Switching outputs stops preview, moves the surface callback from the old view to the new one,
   * sets surfaceValid from the new surface and restarts preview if allowed. Passing null returns
   * to the texture path; passing the current view does nothing.
   */
  public int setNativeVideoOutput(final SurfaceView surfaceView) {
    if (previewSurface != surfaceView) {
      stopPreview();
      if (previewSurface != null) {
        SurfaceHolder holder = previewSurface.getHolder();
        holder.removeCallback(surfaceCallback);
      }
      previewSurface = surfaceView;
      if (previewSurface != null) {
        SurfaceHolder holder = previewSurface.getHolder();
        holder.addCallback(surfaceCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          Surface surface = previewSurface.getHolder().getSurface();
          surfaceValid = surface.isValid();
        } else {
          try {
            // older Surface has no isValid(); check its native handle instead
            String fieldName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                                 "mNativeSurface" : "mSurface";
            Field field = Surface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // A zero handle means no native surface yet, so preview waits for surfaceChanged.
            int obj = field.getInt(previewSurface.getHolder().getSurface());
            surfaceValid = obj != 0;
          } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
      } else {
        surfaceValid = false;
      }
      startPreview();
    }
    return 0;
  }

  public int setSceneMode(int mode) {
    String value = null;
    switch (mode) {
      case 0:
        value = Camera.Parameters.SCENE_MODE_ACTION;
        break;
      case 1:
        value = Camera.Parameters.SCENE_MODE_AUTO;
        break;
      case 2:
        value = Camera.Parameters.SCENE_MODE_BARCODE;
        break;
      case 3:
        value = Camera.Parameters.SCENE_MODE_BEACH;
        break;
      case 4:
        value = Camera.Parameters.SCENE_MODE_CANDLELIGHT;
        break;
      case 5:
        value = Camera.Parameters.SCENE_MODE_FIREWORKS;
        break;
      case 6:
        value = Camera.Parameters.SCENE_MODE_LANDSCAPE;
        break;
      case 7:
        value = Camera.Parameters.SCENE_MODE_NIGHT;
        break;
      case 8:
        value = Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;
        break;
      case 9:
        value = Camera.Parameters.SCENE_MODE_PARTY;
        break;
      case 10:
        value = Camera.Parameters.SCENE_MODE_PORTRAIT;
        break;
      case 11:
        value = Camera.Parameters.SCENE_MODE_SNOW;
        break;
      case 12:
        value = Camera.Parameters.SCENE_MODE_SPORTS;
        break;
      case 13:
        value = Camera.Parameters.SCENE_MODE_STEADYPHOTO;
        break;
      case 14:
        value = Camera.Parameters.SCENE_MODE_SUNSET;
        break;
      case 15:
        value = Camera.Parameters.SCENE_MODE_THEATRE;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: " + mode);
        return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    params.setSceneMode(value);
    camera.setParameters(params);
    return 0;
  }

  /**
   * Writes only when the format differs and, unlike the preview setters, does not restart preview.
   */
  public int setStillImageFormat(int format) {
    int code = toNativeFormat(format);
    if (code == -1) {
      return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    if (params.getPictureFormat() != code) {
      params.setPictureFormat(code);
      camera.setParameters(params);
    }
    return 0;
  }

  /**
   * Writes only when the size differs, without restarting preview.
   */
  public int setStillImageSize(int width, int height) {
    Camera.Parameters params = camera.getParameters();
    Camera.Size currentSize = params.getPictureSize();
    if (currentSize.width != width || currentSize.height != height) {
      params.setPictureSize(width, height);
      camera.setParameters(params);
    }
    return 0;
  }

  /**
   * A changed preview format is applied between stopPreview and startPreview so the cached format
   * code and the buffer size are recomputed.
   */
  public int setVideoImageFormat(int format) {
    int code = toNativeFormat(format);
    if (code == -1) {
      return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    if (params.getPreviewFormat() != code) {
      stopPreview();
      params.setPreviewFormat(code);
      camera.setParameters(params);
      startPreview();
    }
    return 0;
  }

  /**
   * min and max are in thousandths of a frame per second, as reported by
   * getSupportedVideoImageFpsRange; below API 9 only max is used, so 30000 gives 30. Preview
   * restarts even when the range is unchanged.
   */
  public int setVideoImageFpsRange(int min, int max) {
    stopPreview();
    Camera.Parameters params = camera.getParameters();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      CameraCompat.setPreviewFpsRange(params, min, max);
    } else {
      applyPreviewFrameRate(params, max / 1000);
    }
    camera.setParameters(params);
    startPreview();
    return 0;
  }

  /**
   * As in setVideoImageFormat, a changed size restarts preview so frameWidth, frameHeight and the
   * buffer follow it.
   */
  public int setVideoImageSize(int width, int height) {
    Camera.Parameters params = camera.getParameters();
    Camera.Size currentSize = params.getPreviewSize();
    if (currentSize.width != width || currentSize.height != height) {
      stopPreview();
      params.setPreviewSize(width, height);
      camera.setParameters(params);
      startPreview();
    }
    return 0;
  }

  /**
   * Codes 0–7 set a white-balance mode and unlock it; code 8 keeps the current mode and locks it.
   * On API 14 and above any accepted code cancels a pending relock (message 2) and clears
   * autoWhiteBalanceRunning.
   */
  public int setWhiteBalanceMode(int mode) {
    String whiteBalanceMode = null;
    boolean enabled = false;
    switch (mode) {
      case 0:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_AUTO;
        break;
      case 1:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
        break;
      case 2:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
        break;
      case 3:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
        break;
      case 4:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
        break;
      case 5:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_SHADE;
        break;
      case 6:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_TWILIGHT;
        break;
      case 7:
        whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
        break;
      case 8:
        enabled = true;
        break;
      default:
        DeviceUtils.logWarning("unexpected value: " + mode);
        return -2138308603;
    }
    if (mode == 8 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      DeviceUtils.logWarning("unsupported mode: " + mode);
      return -2138308603;
    }
    Camera.Parameters params = camera.getParameters();
    if (whiteBalanceMode != null) {
      params.setWhiteBalance(whiteBalanceMode);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      mainHandler.removeMessages(2);
      autoWhiteBalanceRunning = false;
      CameraCompat.setAutoWhiteBalanceLock(params, enabled);
    }
    camera.setParameters(params);
    return 0;
  }

  /**
   * Marks the device started, tries startPreview and returns 0. On devices flagged by
   * needsDummySurfaceView below API 11, where no texture target exists, preview is first routed to
   * a 480x320 transparent SurfaceView.
   */
  public int start() {
    if (DeviceQuirks.needsDummySurfaceView && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      // place a small dummy SurfaceView next to the GLSurfaceView to receive the preview
      final Object lock = new Object();
      Runnable addDummySurfaceViewRunnable = new Runnable() {
        // While no GLSurfaceView is found in the window, the runnable reposts itself every 100 ms,
        // up to 20 more times; the lookup casts context to Activity, so context must be one.
        private int countRetry = 0;
        @Override
        public void run() {
          // Nothing is added when a dummy view or a caller-set SurfaceView already exists.
          if (dummySurfaceView != null || previewSurface != null) {
            /* nothing to do */
          } else {
            GLSurfaceView surfaceView = (GLSurfaceView)DeviceQuirks.findViewByClass(
                ((Activity)context).getWindow().getDecorView(), GLSurfaceView.class);
            if (surfaceView == null) {
              if (countRetry++ < 20) {
                mainHandler.postDelayed(this, 100);
              }
              return;
            }
            ViewGroup surfaceParent = (ViewGroup)surfaceView.getParent();
            dummySurfaceView = new SurfaceView(context);
            dummySurfaceView.setBackgroundColor(0x00000000);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
              setPushBuffers(dummySurfaceView.getHolder());
            }
            surfaceParent.addView(dummySurfaceView, 480, 320);
            setNativeVideoOutput(dummySurfaceView);
            // Media-overlay Z order keeps the GLSurfaceView drawn above the dummy surface.
            surfaceView.setZOrderMediaOverlay(true);
            DeviceUtils.logInfo("add dummy view");
          }
          // Wakes a caller blocked below. The retry path returns before reaching this, so such a
          // caller waits for a later successful run or for its timeout.
          synchronized (lock) {
            lock.notifyAll();
          }
        }
      };
      // On the main thread the runnable runs inline; from any other thread it is posted and the
      // caller waits up to 2000 ms for it.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        addDummySurfaceViewRunnable.run();
      } else {
        mainHandler.post(addDummySurfaceViewRunnable);
        synchronized (lock) {
          try { lock.wait(2000); } catch (InterruptedException e) {}
        }
      }
    }
    started = true;
    startPreview();
    return 0;
  }

  /**
   * Clears started and stops preview. On the same quirk path the dummy view is detached through
   * setNativeVideoOutput(null) before it is removed, so its surface callback is unregistered
   * first; off the main thread the removal is posted without waiting.
   */
  public int stop() {
    started = false;
    stopPreview();
    if (DeviceQuirks.needsDummySurfaceView && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      Runnable removeDummySurfaceViewRunnable = new Runnable() {
        @Override
        public void run() {
          if (dummySurfaceView != null) {
            ViewGroup surfaceParent = (ViewGroup)dummySurfaceView.getParent();
            setNativeVideoOutput(null);
            surfaceParent.removeView(dummySurfaceView);
            dummySurfaceView = null;
            DeviceUtils.logInfo("remove dummy view");
          }
        }
      };
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        removeDummySurfaceViewRunnable.run();
      } else {
        mainHandler.post(removeDummySurfaceViewRunnable);
      }
    }
    return 0;
  }
}
