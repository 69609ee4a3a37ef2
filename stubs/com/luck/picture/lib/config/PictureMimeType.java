// Stand-in for PictureSelector v2 PictureMimeType: the chooseMode constants and mime-type helpers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isHasImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    // "video/mp4" -> ".mp4"; unknown types fall back to ".png"
    public static String getLastImgSuffix(String mimeType) {
        if (mimeType == null || !mimeType.contains("/")) {
            return ".png";
        }
        String suffix = mimeType.substring(mimeType.lastIndexOf('/') + 1);
        return suffix.isEmpty() ? ".png" : "." + suffix;
    }
}
