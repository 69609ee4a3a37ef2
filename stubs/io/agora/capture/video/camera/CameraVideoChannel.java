// Stand-in for the Agora capture framework io.agora.capture.video.camera.CameraVideoChannel: the camera's channel.
package io.agora.capture.video.camera;

import io.agora.capture.framework.modules.channels.VideoChannel;

public class CameraVideoChannel extends VideoChannel {
    public CameraVideoChannel() {
        super("camera-video-channel");
    }
}
