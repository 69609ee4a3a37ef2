// Stand-in for the Agora capture framework io.agora.capture.video.camera.VideoCaptureFrame: one captured frame.
package io.agora.capture.video.camera;

public class VideoCaptureFrame {
    public int textureId;
    public int width;
    public int height;
    public int rotation;
    public boolean mirrored;
    public long timestamp;
    public byte[] image;

    public VideoCaptureFrame(int width, int height, int rotation, boolean mirrored, long timestamp) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirrored = mirrored;
        this.timestamp = timestamp;
    }
}
