package com.draratro.smartar;

class CameraDevice20$10$1 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$1(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Lock and nonzero-handle check keep the native call from running after the handle is
        // cleared; reports focus as failed.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoFocus(NativeCallback.handle, false);
            }
        }
    }
}
