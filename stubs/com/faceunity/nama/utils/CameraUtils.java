// Stand-in for FaceUnity Nama com.faceunity.nama.utils.CameraUtils: the sensor orientation of a camera.
package com.faceunity.nama.utils;

import android.hardware.Camera;

public class CameraUtils {
    private CameraUtils() {
    }

    /** cameraFacing: 1 front, 0 back (Camera.CameraInfo values); the usual 270/90 when the camera is absent. */
    public static int getCameraOrientation(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return info.orientation;
            }
        }
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }
}
