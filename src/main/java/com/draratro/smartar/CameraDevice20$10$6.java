package com.draratro.smartar;

class CameraDevice20$10$6 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$6(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports white balance as failed after the AWB mode stays unreadable for 30 retries.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, false);
            }
        }
    }
}
