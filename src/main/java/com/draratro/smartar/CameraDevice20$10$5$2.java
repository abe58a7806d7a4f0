package com.draratro.smartar;

import android.hardware.camera2.CaptureRequest;

class CameraDevice20$10$5$2 implements Runnable {
    final /* synthetic */ CameraDevice20$10$5 this$2;

    CameraDevice20$10$5$2(CameraDevice20$10$5 this$2) {
        this.this$2 = this$2;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Clears the precapture trigger first, so the next preview request does not restart the
        // precapture sequence.
        this.this$2.this$1.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
        try {
            this.this$2.this$1.camera.captureSession.capture(this.this$2.this$1.camera.previewRequestBuilder.build(), this.this$2.this$1.camera.captureCallback, this.this$2.this$1.camera.cameraHandler);
        } catch (Exception e) {
        }
        // AF trigger value 2 is sent with the restored AE and flash modes before repeating preview
        // resumes.
        this.this$2.this$1.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
        // Null modes mean the builder had no value when the still was made, so none is restored.
        if (this.this$2.val$aeMode != null) {
            this.this$2.this$1.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, this.this$2.val$aeMode);
        }
        if (this.this$2.val$flashMode != null) {
            this.this$2.this$1.camera.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, this.this$2.val$flashMode);
        }
        try {
            this.this$2.this$1.camera.captureSession.capture(this.this$2.this$1.camera.previewRequestBuilder.build(), this.this$2.this$1.camera.captureCallback, this.this$2.this$1.camera.cameraHandler);
        } catch (Exception e) {
        }
        // The cancel trigger is sent once; the repeating preview must not carry it.
        this.this$2.this$1.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
        try {
            // Restarts the repeating preview stopped for the still capture; failures are ignored,
            // so preview may stay stopped.
            this.this$2.this$1.camera.captureSession.setRepeatingRequest(this.this$2.this$1.camera.previewRequestBuilder.build(), this.this$2.this$1.camera.captureCallback, this.this$2.this$1.camera.cameraHandler);
        } catch (Exception e) {
        }
        this.this$2.this$1.camera.setFlashMode(this.this$2.this$1.camera.flashMode);
    }
}
