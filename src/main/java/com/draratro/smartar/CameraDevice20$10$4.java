package com.draratro.smartar;

class CameraDevice20$10$4 implements Runnable {
    final /* synthetic */ CameraDevice20$10 this$1;

    CameraDevice20$10$4(CameraDevice20$10 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reports focus failure after 30 retries without the expected AF state, or when focus locks
        // out of focus (AF state 5); guarded by the native handle.
        synchronized (NativeCallback.lock) {
            if (NativeCallback.handle != 0) {
                CameraDevice20.onAutoFocus(NativeCallback.handle, false);
            }
        }
    }
}
