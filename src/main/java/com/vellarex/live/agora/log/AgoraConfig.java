package com.vellarex.live.agora.log;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Live video settings shared by the rooms. {@link #enabled} says whether video comes from the app's own
 * camera capture (io.agora.capture + the beauty preprocessor, pushed to the engine as a custom video
 * source) rather than from the engine's own camera.
 */
public class AgoraConfig {

    /** Custom camera capture on: MainApplication builds a CameraVideoManager with the beauty preprocessor. */
    public static boolean enabled = true;

    private AgoraConfig() {
    }

    /** Encoder choices; LiveSettings indexes these tables with its stored indices. */
    public static class Encoding {
        public static final VideoEncoderConfiguration.VideoDimensions[] DIMENSIONS = {
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.VD_840x480,
                VideoEncoderConfiguration.VD_960x540,
                VideoEncoderConfiguration.VD_1280x720
        };

        /** Portrait versions of DIMENSIONS (width and height swapped), same order. */
        public static final VideoEncoderConfiguration.VideoDimensions[] ALT_DIMENSIONS = {
                new VideoEncoderConfiguration.VideoDimensions(360, 640),
                new VideoEncoderConfiguration.VideoDimensions(480, 840),
                new VideoEncoderConfiguration.VideoDimensions(540, 960),
                new VideoEncoderConfiguration.VideoDimensions(720, 1280)
        };

        /** The low-cost preset (voice rooms and small windows). */
        public static final VideoEncoderConfiguration.VideoDimensions[] PRESET_DIMENSIONS = {
                VideoEncoderConfiguration.VD_480x360,
                VideoEncoderConfiguration.VD_320x240
        };

        public static final VideoEncoderConfiguration.FRAME_RATE[] FRAME_RATES = {
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30
        };
    }
}
