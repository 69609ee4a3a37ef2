/*
 * Saves a small bitmap through ImageSaver with external storage reported as mounted. It then takes
 * the application's last broadcast as the gallery scan and checks that its data URI names an
 * existing .jpg file.
 */
package com.calvevik.date.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** Saving a picture to the phone as a file: the gallery is told about the new picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    @Test
    public void theSavedFileIsTheOneScannedIntoTheGallery() {
        // Storage is marked mounted before saving, and under this state saveBitmapToFile must
        // return true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ImageSaver.saveBitmapToFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), app));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is taken as the scan, so any earlier broadcasts are ignored.
        Intent scan = sent.get(sent.size() - 1);
        File scanned = new File(scan.getData().getPath());
        // The path is the failure message, so a failure shows which file was missing or misnamed.
        assertTrue(scanned.getPath(), scanned.isFile() && scanned.getName().endsWith(".jpg"));
    }
}
