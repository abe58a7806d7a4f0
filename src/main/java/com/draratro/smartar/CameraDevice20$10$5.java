package com.draratro.smartar;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * Completion callback for the still capture; it reports exposure to native code and then restores
 * the preview request.
 */
class CameraDevice20$10$5 extends CameraCaptureSession.CaptureCallback {
    final /* synthetic */ CameraDevice20$10 this$1;
    final /* synthetic */ boolean val$autoExposure;
    final /* synthetic */ Integer val$aeMode;
    final /* synthetic */ Integer val$flashMode;

    CameraDevice20$10$5(CameraDevice20$10 this$1, boolean autoExposure, Integer aeMode, Integer flashMode) {
        this.this$1 = this$1;
        this.val$autoExposure = autoExposure;
        this.val$aeMode = aeMode;
        this.val$flashMode = flashMode;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Cleared before reporting, so a late exposure poll treats the sequence as finished.
        this.this$1.camera.autoExposureRunning = false;
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                this.this$1.camera.callbackHandler.post(new CameraDevice20$10$5$1(this));
            }
        }
        // The 200 ms delay gives the session time to settle after the abort before preview
        // requests are sent again.
        this.this$1.camera.cameraHandler.postDelayed(new CameraDevice20$10$5$2(this), 200L);
    }
}
