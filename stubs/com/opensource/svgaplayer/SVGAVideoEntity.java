// Stand-in for SVGAPlayer SVGAVideoEntity: a parsed animation; the stand-in parser decodes nothing, so it
// holds one empty frame at 20 fps.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final int frames;
    private final int fps;
    private boolean cleared;
    private boolean antiAlias = true;

    public SVGAVideoEntity() {
        this(1, 20);
    }

    public SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }

    public boolean getAntiAlias() {
        return antiAlias;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public boolean isCleared() {
        return cleared;
    }

    public void clear() {
        cleared = true;
    }
}
