package com.calvevik.date.message.util;

/**
 * Size of a picture thumbnail in a chat bubble: scaled so its longer edge is at most maxEdge and
 * its shorter edge at least minEdge (the longer one still capped).
 */
public final class ImageSizeUtils {
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private ImageSizeUtils() {
    }

    public static ImageSize getThumbnailSize(int srcWidth, int srcHeight, int maxEdge, int minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize(minEdge, minEdge);
        }
        float scale = Math.min(1f, (float) maxEdge / Math.max(srcWidth, srcHeight));
        float w = srcWidth * scale;
        float h = srcHeight * scale;
        float shorter = Math.min(w, h);
        if (shorter < minEdge) {
            float up = minEdge / shorter;
            w = Math.min(maxEdge, w * up);
            h = Math.min(maxEdge, h * up);
        }
        return new ImageSize(Math.round(w), Math.round(h));
    }
}
