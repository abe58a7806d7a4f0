package com.draratro.smartar;

class CameraDevice20$10$8 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$8(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports success once AWB state reads 3.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, true);
            }
        }
    }
}
