package com.calvevik.date.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves a bitmap as JPEG into the gallery (Pictures) through MediaStore.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream os = resolver.openOutputStream(uri)) {
            return os != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (Exception e) {
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
