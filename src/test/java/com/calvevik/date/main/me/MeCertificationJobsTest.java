/*
 * Walks real-person certification from the certification page through the intro page to the camera
 * start. There is no camera, so it then opens the result page on a photo written to the cache and
 * submits it. The test passes when the StubServer's profile holds realAuth 3 and a photo path
 * ending in .jpg.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calvevik.date.R;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real-person photo certification from "my certification": permissions, camera page, then the photo sent for review. */
@RunWith(RobolectricTestRunner.class)
public class MeCertificationJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCertificationPhotoIsSentForReview() throws IOException {
        // Camera and storage permissions are granted first, so tapping go is expected to start the
        // camera page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommActivity cert = MeJobs.openVia(CommActivity::startMyCertification);
        MeJobs.tap(cert.findViewById(R.id.tv_my_certification_real_certification_status));
        CommActivity intro = MeJobs.open(shadowOf(cert).getNextStartedActivity());
        MeJobs.tap(intro.findViewById(R.id.tv_real_certification_go));
        MeJobs.idle();
        // The camera page is not opened. Only the page_index extra of its intent, 41, is checked.
        Intent camera = shadowOf(intro).getNextStartedActivity();
        assertEquals(41, camera.getIntExtra("page_index", -1));

        // The camera page hands its saved photo to the result page (CameraX has no camera here).
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "real.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 bitmap compressed to JPEG at quality 90 gives a small real image file to
            // upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result page is started directly with the absolute path of the written photo.
        CommActivity result = MeJobs.openVia(host -> CommActivity.startRealCertificationResult(host, photo.getAbsolutePath()));
        MeJobs.tap(result.findViewById(R.id.tv_real_certification_submit));
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        // realAuth becomes 3 once the submitted photo has reached the server.
        MeJobs.waitFor(() -> mine.realAuth == 3);

        assertEquals(3, mine.realAuth);
        // The photo path doubles as the assertion message, so a failure shows what was stored.
        assertTrue(mine.realPhoto, mine.realPhoto.endsWith(".jpg"));
    }
}
