// Stand-in for CameraX Exif: reads a JPEG's EXIF orientation as degrees.
package androidx.camera.core.impl.utils;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public final class Exif {
    private final ExifInterface exif;

    private Exif(ExifInterface exif) {
        this.exif = exif;
    }

    public static Exif createFromFile(File file) throws IOException {
        // Reads through the platform android.media.ExifInterface, whereas CameraX's Exif wraps the
        // androidx ExifInterface.
        return new Exif(new ExifInterface(file.getAbsolutePath()));
    }

    public int getOrientation() {
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }

    public int getRotation() {
        switch (getOrientation()) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
