package com.draratro.smartar;

class CameraDevice20$10$3 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$3(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports focus success once AF state reads 0 or 4; skipped if the native handle is already
        // zero.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoFocus(NativeCallback.handle, true);
            }
        }
    }
}
