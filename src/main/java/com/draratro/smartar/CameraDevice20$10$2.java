package com.draratro.smartar;

class CameraDevice20$10$2 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$2(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports focus as failed when the capture result says AF mode 0; skipped once the native
        // handle is zero.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoFocus(NativeCallback.handle, false);
            }
        }
    }
}
