/*
 * Renders views into bitmaps and writes bitmaps as full-quality JPEGs, either directly as a
 * timestamp-named file under a Pictures subfolder of external storage or through a MediaStore
 * insert. Both save methods require external storage to be mounted, create the folder if needed,
 * then ask the media scanner to index and show a success toast with the folder path. They return
 * false when storage is not mounted or writing fails.
 */
package com.calvevik.date.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    /**
     * 绘制长图
     *
     * @param view 一个view
     */
    public static Bitmap captureView(View view) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        Bitmap longImage = null;
        // A view that has not been measured reports zero size, and the method then returns null
        // instead of a bitmap, so call it after layout.
        if (w > 0 && h > 0) {
            longImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (longImage == null) return null;
            Canvas canvas = new Canvas(longImage);
            // The white fill sits under any transparent parts of the view, since JPEG cannot store
            // transparency.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        }
        return longImage;
    }

    /**
     * 将bitmap保存到 /sdcard/Pictures/Calvevik/
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/Pictures/Calvevik/";
            Logger.log(path);
            File f = new File(path);
            if (!f.exists()) {
                // The mkdirs result is not used; if the folder cannot be made, opening the stream
                // throws FileNotFoundException and the method returns false.
                f.mkdirs();
            }

            File file = new File(path, System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting, giving the largest files.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Asks the media scanner to index the new file so that gallery apps can list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.show((Object) (context.getText(R.string.save_success).toString() + path));

        } else {
            return false;
        }
        return true;
    }

    /**
     * 将bitmap保存到 /sdcard/Pictures/Calvevik/
     */
    public static boolean saveBitmap(Bitmap bitmap, Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/Pictures/Calvevik/";//file path to save
            Logger.log(path);
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The full path string, folder plus millisecond timestamp plus .jpg, becomes the
            // MediaStore display name and description.
            boolean saveSuceess = insertIntoMediaStore(bitmap, path + System.currentTimeMillis() + ".jpg", context);
            if (saveSuceess) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                ToastUtils.show((Object) (context.getText(R.string.save_success).toString() + path));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 以指定名称保存到系统图库
     */
    public static boolean insertIntoMediaStore(Bitmap bitmap, String targetPath, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, targetPath);
        values.put(MediaStore.Images.Media.DESCRIPTION, targetPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The MediaStore provider chooses where the new image row is stored; the stream opened
        // from the returned uri receives the JPEG bytes.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
