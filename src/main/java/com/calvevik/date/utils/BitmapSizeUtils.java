/*
 * Works out how large an image file should be drawn on this screen. getImageSize reads only the
 * pixel bounds. isRotatedSideways uses the EXIF rotation from getExifRotation to swap width and
 * height at 90 and 270 degrees. getScaledSize then scales that upright size by one factor taken
 * from the display metrics, reading the file once for bounds and again for EXIF on every call.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSizeUtils {

    /**
     * Turns the EXIF orientation tag into degrees. An empty path, a read error, or any orientation
     * other than the three rotations (mirrored ones included) gives 0.
     */
    private static int getExifRotation(String filePath) {
        int rotation = 0;
        if (TextUtils.isEmpty(filePath)) {
            return rotation;
        }

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            // do nothing
        }
        return rotation;
    }

    public static Point getScaledSize(String filePath, Context context) {
        Point size = getImageSize(filePath);;

        int width = size.x;
        int height = size.y;

        if (isRotatedSideways(filePath)) {
            width = size.y;
            height = size.x;
        }

        // Zero height, as in the 0x0 result for a missing file, would make the height ratio
        // infinite, so a fixed 1080x720 size is returned instead.
        if (height == 0) {
            return new Point(1080, 720);
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;

        // The smaller ratio scales both sides, so the result fits the screen and keeps the
        // image's aspect ratio.
        float compressRatioW = screenWidth / width;
        float compressRatioH = screenHeight / height;

        // Example: a 4000x3000 photo rotated 90 degrees becomes 3000x4000. On a 1080x1920 screen
        // the ratios are 0.36 and 0.48, the width ratio is the smaller, and the result is
        // 1080x1440.
        if (compressRatioW > compressRatioH) {
            return new Point((int) (width * compressRatioH), (int) (height * compressRatioH));
        }

        return new Point((int) (width * compressRatioW), (int) (height * compressRatioW));
    }

    public static Point getImageSize(String filePath) {
        InputStream in = null;
        Point point = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap's
            // pixels.
            options.inJustDecodeBounds = true;
            in = new FileInputStream(filePath);
            BitmapFactory.decodeStream(in, null, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            point = new Point(bitmapWidth, bitmapHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only a missing file is caught and reported as 0x0; other exceptions pass to the
            // caller.
            point = new Point(0, 0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return point;
    }

    private static boolean isRotatedSideways(String filePath) {
        int rotation = getExifRotation(filePath);
        boolean isRotatedSideways = (rotation == 90 || rotation == 270);
        return isRotatedSideways;
    }
}
