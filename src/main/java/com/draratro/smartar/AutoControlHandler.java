/*
 * Runs camera2 auto focus, auto exposure and auto white balance as polling loops on a Handler,
 * sharing all state through fields of a CameraDevice20. Each message reads the latest result in
 * camera.captureResult and, while a per-sequence retry counter is below its limit, reschedules
 * itself on camera.cameraHandler 100 ms later. A sequence ends by clearing its running flag and
 * posting a Runnable to camera.callbackHandler, which reports success or failure through a static
 * CameraDevice20 method while NativeCallback.handle is nonzero. Exposure ends in a one-shot still
 * capture whose StillCaptureCallback reports the outcome and, 200 ms later, restores repeating
 * preview. This file only increments the counters, so whoever sends the first message must start
 * them at zero.
 */
package com.draratro.smartar;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Every branch checks released on the device in message.obj, but reads flags, counters, the
 * request builder and the session from the camera field set in the constructor.
 */
class AutoControlHandler extends Handler {
    /**
     * Holds the running flags, retry counters, previewRequestBuilder and captureSession that every
     * sequence reads and updates.
     */
    final CameraDevice20 camera;

    AutoControlHandler(CameraDevice20 device, Looper looper) {
        super(looper);
        this.camera = device;
    }

    // what 0: auto focus, 1: auto exposure, 2: auto white balance.
    // Each step polls the latest capture result and retries every 100 ms until it settles or gives up.
    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            // Focus polling stops once autoFocusRunning is false, so a retry still in the queue
            // then returns here without effect.
            if (!this.camera.autoFocusRunning) {
                return;
            }
            // A released device drops the poll silently: the running flag stays as it is and
            // nothing is reported.
            CameraDevice20 device = (CameraDevice20) message.obj;
            if (device.released) {
                return;
            }
            if (this.camera.captureResult == null) {
                // No result has arrived yet, so a copy is sent again at once, with no delay and no
                // retry counted, until a result appears. Message.obtain copies the message because
                // the original is recycled after handleMessage returns.
                this.camera.cameraHandler.sendMessage(Message.obtain(message));
                return;
            }
            Integer afMode = null;
            try {
                // A failing read leaves afMode null and takes the missing-mode path.
                afMode = this.camera.captureResult.get(CaptureResult.CONTROL_AF_MODE);
            } catch (Exception e) {
            }
            if (afMode == null) {
                // Gives up after 30 polls, about 3 s at 100 ms each, then reports failure and sets
                // AF mode MACRO.
                if (this.camera.autoFocusRetryCount >= 30) {
                    this.camera.autoFocusRunning = false;
                    // Posted without a handle check; AutoFocusModeMissing checks the handle itself
                    // when it runs.
                    this.camera.callbackHandler.post(new AutoFocusModeMissing(this));
                    if (this.camera.previewRequestBuilder != null) {
                        // Sends one capture with AF mode MACRO; repeating preview keeps its own
                        // request until rebuilt.
                        this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
                        try {
                            this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        } catch (Exception e) {
                        }
                    }
                    return;
                }
                // With a fresh count of 0, poll n runs with count n-1, so the 31st poll without a
                // mode is the one that gives up.
                Message retry = this.camera.cameraHandler.obtainMessage(0, device);
                this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                this.camera.autoFocusRetryCount++;
                return;
            }
            // AF mode OFF has no focus sequence, so it ends at once with a failure report.
            if (afMode.intValue() == CaptureResult.CONTROL_AF_MODE_OFF) {
                // Running is cleared before the handle check, so the run ends even when no report
                // can be sent.
                this.camera.autoFocusRunning = false;
                // The handle is checked here when posting and again inside the Runnable, because
                // the Runnable runs later on callbackHandler's thread and the handle may be zero
                // by then.
                synchronized (NativeCallback.lock) {
                    if (NativeCallback.handle != 0) {
                        this.camera.callbackHandler.post(new AutoFocusOff(this));
                    }
                }
            } else if (this.camera.autoFocusRunning) {
                Integer afState = null;
                try {
                    afState = this.camera.captureResult.get(CaptureResult.CONTROL_AF_STATE);
                } catch (Exception e) {
                }
                // AF state INACTIVE or FOCUSED_LOCKED ends the run as a success, NOT_FOCUSED_LOCKED
                // as a failure. A missing AF state polls again.
                if (afState != null && (afState.intValue() == CaptureResult.CONTROL_AF_STATE_INACTIVE || afState.intValue() == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState.intValue() == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                    this.camera.autoFocusRunning = false;
                    synchronized (NativeCallback.lock) {
                        if (NativeCallback.handle != 0) {
                            this.camera.callbackHandler.post(afState.intValue() == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ? new AutoFocusFailed(this) : new AutoFocusSucceeded(this));
                        }
                    }
                } else {
                    // This branch shares autoFocusRetryCount with the missing-mode path, so polls
                    // spent waiting for a mode count against the same limit of 30.
                    if (this.camera.autoFocusRetryCount >= 30) {
                        this.camera.autoFocusRunning = false;
                        // Timing out in any other AF state reports failure and, like the
                        // missing-mode path, sends one MACRO capture.
                        this.camera.callbackHandler.post(new AutoFocusFailed(this));
                        if (this.camera.previewRequestBuilder != null) {
                            this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
                            try {
                                this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                            } catch (Exception e) {
                            }
                        }
                        return;
                    }
                    Message retry = this.camera.cameraHandler.obtainMessage(0, device);
                    this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                    this.camera.autoFocusRetryCount++;
                }
            }
        } else if (what == 1) {
            // Unlike focus, exposure does no running-flag check on entry; autoExposureRunning is
            // read only on passes after the first.
            CameraDevice20 device = (CameraDevice20) message.obj;
            if (device.released) {
                return;
            }
            // The same undelayed, uncounted resend as the focus branch while no result exists.
            if (this.camera.captureResult == null) {
                this.camera.cameraHandler.sendMessage(Message.obtain(message));
                return;
            }
            Integer afState = null;
            try {
                afState = this.camera.captureResult.get(CaptureResult.CONTROL_AF_STATE);
            } catch (Exception e) {
            }
            // Give focus a chance to lock before starting exposure.
            if (afState != null && afState.intValue() != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED && afState.intValue() != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED && this.camera.focusSettleCount < 10) {
                // focusSettleCount caps this wait at 10 polls, about 1 s. A null AF state skips
                // the wait entirely, and the count is only ever incremented here.
                Message retry = this.camera.cameraHandler.obtainMessage(1, device);
                this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                this.camera.focusSettleCount++;
                return;
            }
            // converged is what StillCaptureCallback later reports. It stays true only when AE
            // state reaches CONVERGED or FLASH_REQUIRED, because every other ending sets it false.
            boolean converged = true;
            // captureStill marks an ending that still takes the still capture. Paths that only
            // reschedule leave it false, and so does the autoExposureRunning-false path, which
            // ends with neither a capture nor a report.
            boolean captureStill = false;
            // A count of 0 marks the first pass; the precapture branch raises it to 1, so later
            // polls take this branch.
            if (this.camera.autoExposureRetryCount != 0) {
                Integer aeMode = null;
                try {
                    aeMode = this.camera.captureResult.get(CaptureResult.CONTROL_AE_MODE);
                } catch (Exception e) {
                }
                if (aeMode == null) {
                    // The first pass moves the count from 0 to 1, and polls at counts 1 to 29 each
                    // retry. The poll at 30 gives up: 30 delays of 100 ms, about 3 s after the
                    // trigger.
                    if (this.camera.autoExposureRetryCount >= 30) {
                        captureStill = true;
                    } else {
                        Message retry = this.camera.cameraHandler.obtainMessage(1, device);
                        this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                        this.camera.autoExposureRetryCount++;
                    }
                    converged = false;
                } else if (aeMode.intValue() == CaptureResult.CONTROL_AE_MODE_OFF) {
                    captureStill = true;
                    converged = false;
                } else if (!this.camera.autoExposureRunning) {
                    converged = false;
                } else {
                    Integer aeState = null;
                    try {
                        aeState = this.camera.captureResult.get(CaptureResult.CONTROL_AE_STATE);
                    } catch (Exception e) {
                    }
                    // AE state CONVERGED or FLASH_REQUIRED ends the wait and counts as converged. A
                    // missing AE state polls again.
                    if (aeState != null && (aeState.intValue() == CaptureResult.CONTROL_AE_STATE_CONVERGED || aeState.intValue() == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)) {
                        this.camera.autoExposureRunning = false;
                        captureStill = true;
                    } else {
                        // Timing out still takes the still capture, but reports it as not
                        // converged.
                        if (this.camera.autoExposureRetryCount >= 30) {
                            captureStill = true;
                        } else {
                            Message retry = this.camera.cameraHandler.obtainMessage(1, device);
                            this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                            this.camera.autoExposureRetryCount++;
                        }
                        converged = false;
                    }
                }
            } else {
                // First pass: unlock exposure and start the precapture sequence.
                this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.FALSE);
                // The START trigger stays in previewRequestBuilder after this capture, so every
                // request built from it carries the trigger until PreviewRestart sets it back to
                // IDLE.
                this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                try {
                    this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                    // The retry is queued only after capture succeeds. If capture throws, nothing
                    // is queued and the branch falls through to an immediate, unconverged still
                    // capture.
                    Message retry = this.camera.cameraHandler.obtainMessage(1, device);
                    this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                    this.camera.autoExposureRetryCount++;
                    return;
                } catch (Exception e) {
                }
                captureStill = true;
                converged = false;
            }
            if (captureStill) {
                // The modes come from the preview builder, not the capture result, so the still
                // uses what was requested rather than what the device reported.
                Integer aeMode = null;
                try {
                    aeMode = this.camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                } catch (Exception e) {
                }
                Integer flashMode = null;
                try {
                    flashMode = this.camera.previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
                } catch (Exception e) {
                }
                Integer afMode = null;
                try {
                    afMode = this.camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                } catch (Exception e) {
                }
                Integer awbMode = null;
                try {
                    awbMode = this.camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AWB_MODE);
                } catch (Exception e) {
                }
                try {
                    // The still capture template is passed to createCaptureRequest; the request
                    // targets the preview surface only.
                    CaptureRequest.Builder builder = this.camera.cameraDevice.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_STILL_CAPTURE);
                    builder.addTarget(this.camera.previewOutput.getSurface());
                    // Only modes present in the preview builder are copied; absent ones keep the
                    // still template's defaults.
                    if (aeMode != null) {
                        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
                    }
                    if (flashMode != null) {
                        builder.set(CaptureRequest.FLASH_MODE, flashMode);
                    }
                    if (afMode != null) {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
                    }
                    if (awbMode != null) {
                        builder.set(CaptureRequest.CONTROL_AWB_MODE, awbMode);
                    }
                    // aeMode and flashMode travel with the callback so PreviewRestart can write
                    // them back into the preview builder.
                    StillCaptureCallback callback = new StillCaptureCallback(this, converged, aeMode, flashMode);
                    // Repeating preview is stopped and in-flight requests are aborted before the
                    // still is sent, and preview stays off until PreviewRestart runs. If any of
                    // these calls throws, the exception is swallowed and no onAutoExposure report
                    // follows.
                    this.camera.captureSession.stopRepeating();
                    this.camera.captureSession.abortCaptures();
                    // The null handler makes the session deliver StillCaptureCallback on the
                    // looper of the calling thread, which is this handler's thread.
                    this.camera.captureSession.capture(builder.build(), callback, null);
                } catch (Exception e) {
                }
            }
        } else if (what == 2) {
            // White balance does no running-flag check before its mode read, so a mode that is
            // missing or not AUTO is handled even after autoWhiteBalanceRunning is cleared.
            CameraDevice20 device = (CameraDevice20) message.obj;
            if (device.released) {
                return;
            }
            if (this.camera.captureResult == null) {
                this.camera.cameraHandler.sendMessage(Message.obtain(message));
                return;
            }
            Integer awbMode = null;
            try {
                awbMode = this.camera.captureResult.get(CaptureResult.CONTROL_AWB_MODE);
            } catch (Exception e) {
            }
            if (awbMode == null) {
                // The same 30-poll budget as focus, shared through autoWhiteBalanceRetryCount with
                // the wait for LOCKED below.
                if (this.camera.autoWhiteBalanceRetryCount >= 30) {
                    this.camera.autoWhiteBalanceRunning = false;
                    // Posted without a handle check; the Runnable checks the handle itself.
                    this.camera.callbackHandler.post(new AutoWhiteBalanceModeMissing(this));
                    // One try wraps every step, so the first exception skips all later steps,
                    // including the resume of repeating preview.
                    try {
                        // Every AWB ending runs this same sequence. Repeating preview is stopped
                        // and pending captures aborted only in PreviewRun or PreviewStarting. One
                        // capture then goes out with AWB_LOCK false, and repeating preview resumes
                        // under the same state test. In other states only the one-shot capture is
                        // sent.
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.stopRepeating();
                            this.camera.captureSession.abortCaptures();
                        }
                        // The lock flag is written into the shared builder, so the resumed
                        // repeating preview also runs with AWB unlocked.
                        this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                        this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.setRepeatingRequest(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                Message retry = this.camera.cameraHandler.obtainMessage(2, device);
                this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                this.camera.autoWhiteBalanceRetryCount++;
                return;
            }
            // Any mode other than AUTO ends at once, as there is no auto sequence to wait for.
            if (awbMode.intValue() != CaptureResult.CONTROL_AWB_MODE_AUTO) {
                this.camera.autoWhiteBalanceRunning = false;
                synchronized (NativeCallback.lock) {
                    if (NativeCallback.handle != 0) {
                        this.camera.callbackHandler.post(new AutoWhiteBalanceNotAuto(this));
                    }
                }
                // Runs the same unlock-and-resume sequence as the missing-mode ending.
                try {
                    if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                        this.camera.captureSession.stopRepeating();
                        this.camera.captureSession.abortCaptures();
                    }
                    this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                    this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                    if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                        this.camera.captureSession.setRepeatingRequest(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                    }
                } catch (Exception e) {
                }
                return;
            }
            // With mode AUTO but autoWhiteBalanceRunning false, the message ends without a report
            // or a retry.
            if (this.camera.autoWhiteBalanceRunning) {
                Integer awbState = null;
                try {
                    awbState = this.camera.captureResult.get(CaptureResult.CONTROL_AWB_STATE);
                } catch (Exception e) {
                }
                // AWB state LOCKED ends the run. A missing AWB state polls again.
                if (awbState != null && awbState.intValue() == CaptureResult.CONTROL_AWB_STATE_LOCKED) {
                    this.camera.autoWhiteBalanceRunning = false;
                    synchronized (NativeCallback.lock) {
                        if (NativeCallback.handle != 0) {
                            this.camera.callbackHandler.post(new AutoWhiteBalanceSucceeded(this));
                        }
                    }
                    // Success also releases the AWB lock through the same sequence.
                    try {
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.stopRepeating();
                            this.camera.captureSession.abortCaptures();
                        }
                        this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                        this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.setRepeatingRequest(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                // With a fresh count of 0, the 31st poll without LOCKED gives up, about 3 s in;
                // polls spent waiting for a mode count toward the same limit.
                if (this.camera.autoWhiteBalanceRetryCount >= 30) {
                    this.camera.autoWhiteBalanceRunning = false;
                    // Posted unconditionally; AutoWhiteBalanceFailed checks the handle itself.
                    this.camera.callbackHandler.post(new AutoWhiteBalanceFailed(this));
                    try {
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.stopRepeating();
                            this.camera.captureSession.abortCaptures();
                        }
                        this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                        this.camera.captureSession.capture(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        if (this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewRun) || this.camera.stateMachine.isState(CameraDevice20.PreviewState.PreviewStarting)) {
                            this.camera.captureSession.setRepeatingRequest(this.camera.previewRequestBuilder.build(), this.camera.captureCallback, this.camera.cameraHandler);
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                // Any AWB state other than LOCKED, including a null one, lands here and polls
                // again in 100 ms.
                Message retry = this.camera.cameraHandler.obtainMessage(2, device);
                this.camera.cameraHandler.sendMessageDelayed(retry, 100L);
                this.camera.autoWhiteBalanceRetryCount++;
            }
        } else {
            // Codes other than 0, 1 and 2 fall back to Handler's default handling.
            super.handleMessage(message);
        }
    }

    /**
     * Runs on callbackHandler's thread after focus gave up without ever reading an AF mode, and
     * reports failure under the lock.
     */
    static class AutoFocusModeMissing implements Runnable {
        final AutoControlHandler handler;

        AutoFocusModeMissing(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoFocus(NativeCallback.handle, false);
                }
            }
        }
    }

    static class AutoFocusOff implements Runnable {
        final AutoControlHandler handler;

        AutoFocusOff(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports focus as failed when the capture result says AF mode OFF; skipped once the native
            // handle is zero.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoFocus(NativeCallback.handle, false);
                }
            }
        }
    }

    static class AutoFocusSucceeded implements Runnable {
        final AutoControlHandler handler;

        AutoFocusSucceeded(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports focus success once AF state reads INACTIVE or FOCUSED_LOCKED; skipped if the
            // native handle is already zero.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoFocus(NativeCallback.handle, true);
                }
            }
        }
    }

    static class AutoFocusFailed implements Runnable {
        final AutoControlHandler handler;

        AutoFocusFailed(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports focus failure after 30 retries without the expected AF state, or when focus locks
            // out of focus (AF state NOT_FOCUSED_LOCKED); guarded by the native handle.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoFocus(NativeCallback.handle, false);
                }
            }
        }
    }

    /**
     * Completion callback for the one-shot still request that ends exposure. It carries the
     * converged flag and the AE and flash modes read from the preview builder.
     */
    static class StillCaptureCallback extends CameraCaptureSession.CaptureCallback {
        final AutoControlHandler handler;
        /**
         * True only when AE state reached CONVERGED or FLASH_REQUIRED; passed unchanged to
         * onAutoExposure.
         */
        final boolean autoExposure;
        final Integer aeMode;
        final Integer flashMode;

        StillCaptureCallback(AutoControlHandler handler, boolean autoExposure, Integer aeMode, Integer flashMode) {
            this.handler = handler;
            this.autoExposure = autoExposure;
            this.aeMode = aeMode;
            this.flashMode = flashMode;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Cleared on every completed still, including timeouts and AE mode OFF, which do not
            // clear it earlier.
            this.handler.camera.autoExposureRunning = false;
            // The handle is checked here and again in AutoExposureReport, because the report runs
            // later on callbackHandler's thread.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    this.handler.camera.callbackHandler.post(new AutoExposureReport(this));
                }
            }
            // PreviewRestart runs on cameraHandler 200 ms later; until then, repeating preview,
            // stopped before the still, stays off. Only a completed capture triggers the report
            // and the restart.
            this.handler.camera.cameraHandler.postDelayed(new PreviewRestart(this), 200L);
        }

        /**
         * Delivers the converged flag, not whether the capture itself succeeded.
         */
        static class AutoExposureReport implements Runnable {
            final StillCaptureCallback callback;

            AutoExposureReport(StillCaptureCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                synchronized (NativeCallback.lock) {
                    if (NativeCallback.handle != 0) {
                        CameraDevice20.onAutoExposure(NativeCallback.handle, this.callback.autoExposure);
                    }
                }
            }
        }

        /**
         * Restores preview after the still in a fixed order. It clears the precapture trigger,
         * sends an AF cancel with the saved AE and flash modes, then resumes repeating preview
         * with both triggers IDLE.
         */
        static class PreviewRestart implements Runnable {
            final StillCaptureCallback callback;

            PreviewRestart(StillCaptureCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Clears the START trigger left in the builder by the first exposure pass, so no
                // later request starts precapture again.
                this.callback.handler.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                try {
                    // Each capture has its own try, so a failure here still lets the cancel and
                    // the repeating restart go ahead.
                    this.callback.handler.camera.captureSession.capture(this.callback.handler.camera.previewRequestBuilder.build(), this.callback.handler.camera.captureCallback, this.callback.handler.camera.cameraHandler);
                } catch (Exception e) {
                }
                // The AF cancel trigger is sent with the restored AE and flash modes before repeating preview
                // resumes.
                this.callback.handler.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                if (this.callback.aeMode != null) {
                    this.callback.handler.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, this.callback.aeMode);
                }
                if (this.callback.flashMode != null) {
                    this.callback.handler.camera.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, this.callback.flashMode);
                }
                try {
                    this.callback.handler.camera.captureSession.capture(this.callback.handler.camera.previewRequestBuilder.build(), this.callback.handler.camera.captureCallback, this.callback.handler.camera.cameraHandler);
                } catch (Exception e) {
                }
                // The cancel trigger is sent once; the repeating preview must not carry it.
                this.callback.handler.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                try {
                    // Resumes the repeating preview that was stopped before the still capture.
                    this.callback.handler.camera.captureSession.setRepeatingRequest(this.callback.handler.camera.previewRequestBuilder.build(), this.callback.handler.camera.captureCallback, this.callback.handler.camera.cameraHandler);
                } catch (Exception e) {
                }
                // Passes the device's current flashMode field back through setFlashMode after
                // preview resumes.
                this.callback.handler.camera.setFlashMode(this.callback.handler.camera.flashMode);
            }
        }
    }

    /**
     * Reports white-balance failure after 30 polls without an AWB mode.
     */
    static class AutoWhiteBalanceModeMissing implements Runnable {
        final AutoControlHandler handler;

        AutoWhiteBalanceModeMissing(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, false);
                }
            }
        }
    }

    static class AutoWhiteBalanceNotAuto implements Runnable {
        final AutoControlHandler handler;

        AutoWhiteBalanceNotAuto(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports white balance when the AWB mode is not AUTO, so there is no auto sequence to wait
            // for.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, false);
                }
            }
        }
    }

    static class AutoWhiteBalanceSucceeded implements Runnable {
        final AutoControlHandler handler;

        AutoWhiteBalanceSucceeded(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports success once AWB state reads LOCKED.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, true);
                }
            }
        }
    }

    static class AutoWhiteBalanceFailed implements Runnable {
        final AutoControlHandler handler;

        AutoWhiteBalanceFailed(AutoControlHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reports failure after 30 retries without AWB state LOCKED.
            synchronized (NativeCallback.lock) {
                if (NativeCallback.handle != 0) {
                    CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, false);
                }
            }
        }
    }
}
