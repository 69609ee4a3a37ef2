// Stand-in for PictureSelector v2 PictureFileUtils: copy an okio source to a file, resolve a content Uri to a path.
package com.luck.picture.lib.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    // Returns true when the whole source was written to outFile
    public static boolean bufferCopy(BufferedSource inBuffer, File outFile) {
        BufferedSink outBuffer = null;
        try {
            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            outBuffer = Okio.buffer(Okio.sink(outFile));
            outBuffer.writeAll(inBuffer);
            outBuffer.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inBuffer != null) {
                    inBuffer.close();
                }
                if (outBuffer != null) {
                    outBuffer.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // file:// gives its path; content:// asks the resolver for the DATA column; else null
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
