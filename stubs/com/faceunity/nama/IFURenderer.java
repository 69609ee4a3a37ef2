// Stand-in for FaceUnity Nama com.faceunity.nama.IFURenderer: the renderer's GL-thread lifecycle.
package com.faceunity.nama;

public interface IFURenderer {
    void onSurfaceCreated();

    int onDrawFrameSingleInput(int texId, int width, int height);

    void onSurfaceDestroyed();

    void onCameraChanged(int cameraFacing, int cameraOrientation);

    void queueEvent(Runnable r);
}
