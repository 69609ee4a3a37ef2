/*
 * Holds a frame rate and a channel count, built only through Builder, which starts at 60 and 1;
 * channels has no setter, so every built config keeps 1.
 */
package com.vellarex.audio.config;

public class FpsConfig {
    public int fps;
    public int channels;

    private FpsConfig(int fps, int channels) {
        this.fps = fps;
        this.channels = channels;
    }

    public static final class Builder {
        private int fps = 60;
        private int channels = 1;

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public FpsConfig build() {
            return new FpsConfig(fps, channels);
        }
    }
}
