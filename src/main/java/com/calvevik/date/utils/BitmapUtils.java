/*
 * Turns a View into a Bitmap and writes a Bitmap into the shared image collection as a JPEG.
 * measureAndLayout gives a view an exact size and a position at the origin. captureView depends on
 * that, because it sizes its bitmap from the view's current width and height, and its result can
 * then be passed to saveBitmapToGallery.
 */
package com.calvevik.date.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

public class BitmapUtils {


    /**
     * 保存bitmap到系统相册
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap source, String name) throws Exception {

        // A missing bitmap, a failed insert and an unavailable output stream all return false,
        // while exceptions thrown by the resolver itself reach the caller.
        if (source == null) {
            return false;
        }

        long now = System.currentTimeMillis();

        Context applicationContext = context;
        ContentResolver resolver = applicationContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now);
        // The MIME type is image/jpeg whatever extension name carries, which matches the JPEG
        // compression done below.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

        Uri uri = null;

        // From Android 10 the row is placed by a relative directory. Older releases instead get an
        // absolute path in the public DCIM folder, built from name exactly as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(storePath, name);
            String absolutePath = file.getPath();
            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
        }

        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri == null) {
            return false;
        }

        OutputStream outputStream = resolver.openOutputStream(uri);

        if (outputStream == null) {
            return false;
        }

        source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        if (outputStream != null) {
            outputStream.close();
        }
        return true;
    }

    public static void measureAndLayout(View v, int width, int height) {
        v.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Width and height must already be positive, for example after measureAndLayout. A view that
     * has not been laid out reports 0, and Bitmap.createBitmap rejects a zero size.
     */
    public static Bitmap captureView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);

        /** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, w, h);
        v.draw(c);
        return b;
    }

}
