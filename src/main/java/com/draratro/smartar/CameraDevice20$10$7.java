package com.draratro.smartar;

class CameraDevice20$10$7 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$7(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports white balance when the AWB mode is not 1, so there is no auto sequence to wait
        // for.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoWhiteBalance(NativeCallback.handle, false);
            }
        }
    }
}
