package com.draratro.smartar;

class CameraDevice20$10$5$1 implements Runnable {
    final /* synthetic */ CameraDevice20$10$5 this$2;

    CameraDevice20$10$5$1(CameraDevice20$10$5 this$2) {
        this.this$2 = this$2;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Forwards the converged flag computed before the still capture; skipped if the native
        // handle is zero.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoExposure(NativeCallback.handle, this.this$2.val$autoExposure);
            }
        }
    }
}
