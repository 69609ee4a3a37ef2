/*
 * Robolectric tests for CoverReplaceActivity, the screen that replaces the live cover. setUp
 * starts a StubServer, signs in, and creates a temp directory named by the oss.standin.dir system
 * property, where uploaded files are expected. It also caches an StsModel holding ServerConfig's
 * OSS keys and clears the uploader's client, so the first upload builds one from those keys. Each
 * test opens the screen with the current cover, feeds a picked picture back through
 * onActivityResult, and taps through tap(). tap() resets the click guard and moves the clock a
 * second forward. The tests then check the server's recorded cover, the files in the directory, or
 * the preview Intents.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.stubserver.LiveSideApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** Replacing the live cover (job 6): the picked picture goes to the OSS stand-in and its URL to the server. */
@RunWith(RobolectricTestRunner.class)
public class LiveCoverJobsTest {

    /**
     * The current cover passed to the screen. Preview must show this URL until a picture is
     * picked.
     */
    private static final String OLD = "http://127.0.0.1/old.jpg";
    private StubServer server;
    private StubState.User me;
    private File store;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).pointApp();
        me = HomeJobs.signIn(server);
        // Temp directory the upload test walks for a file named like the saved cover URL. tearDown
        // clears the property naming it.
        store = Files.createTempDirectory("oss").toFile();
        System.setProperty("oss.standin.dir", store.getPath());
        // The STS of this deployment's keys (the settings), not the keyless one a previous test cached.
        StsModel sts = new StsModel();
        sts.AccessKeyId = ServerConfig.ossAccessKeyId;
        sts.AccessKeySecret = ServerConfig.ossAccessKeySecret;
        // Replaces any cached STS with one built from the configured keys, so the upload uses
        // credentials taken from the settings.
        StsCache.getInstance().setCachedSts(sts);
        // A fresh process has no OSS client yet (the app builds it once, from the first credentials).
        OssUploader.getInstance().clearClient();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("oss.standin.dir");
    }

    /** The cover screen as the start-live screen opens it, with the current cover. */
    private static CoverReplaceActivity open() {
        // The "cover" extra is how the screen learns the current cover.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverReplaceActivity.class).putExtra("cover", OLD);
        return Robolectric.buildActivity(CoverReplaceActivity.class, intent).setup().get();
    }

    /** The picker hands back one cropped picture, as PictureSelector does (request 188). */
    private static String pick(CoverReplaceActivity activity) throws Exception {
        File picked = File.createTempFile("cover", ".jpg");
        // The file only needs to exist with some content, since it is uploaded as it is.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        // The cropped path is set, and the preview test expects exactly this path back, so the
        // screen reads the cut path of the picked media.
        media.setCutPath(picked.getPath());
        // 188 is the request code the screen expects from the picker. RESULT_OK with one media
        // item stands for a single cropped picture.
        activity.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(media)));
        return picked.getPath();
    }

    /** A tap a second after the last one (the screen drops taps within 500 ms of each other). */
    private static void tap(Activity activity, int id) {
        LiveJobs.resetClickGuard();
        // Reset guard plus a one-second jump puts this tap well past the 500 ms window, even when
        // two taps follow each other.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        OnScreen.tap(activity.findViewById(id));
    }

    @Test
    public void aPickedCoverIsUploadedAndItsUrlSavedOnTheServer() throws Exception {
        CoverReplaceActivity activity = open();
        pick(activity);
        tap(activity, R.id.btn_cover_replace_submit);
        // The screen finishes only after the upload and the server save, so the test waits for
        // finishing before reading its result.
        HomeJobs.await(activity::isFinishing);

        String cover = shadowOf(activity).getResultIntent().getStringExtra("cover");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(cover, LiveSideApi.covers(server.state()).get(me.id));
        // The file name is the last path part of the URL; for example, ".../abc.jpg" gives
        // "abc.jpg". It is looked up at any depth under the directory.
        String name = cover.substring(cover.lastIndexOf('/') + 1);
        assertTrue(cover, Files.walk(store.toPath()).anyMatch(p -> p.getFileName().toString().equals(name)));
    }

    @Test
    public void previewShowsTheCurrentCoverThenThePickedOne() throws Exception {
        CoverReplaceActivity activity = open();
        tap(activity, R.id.tv_cover_replace_preview);
        Intent current = shadowOf(activity).getNextStartedActivity();
        assertEquals(OLD, current.getStringExtra("url"));
        // Before a pick, the preview Intent carries the old cover URL and type 1.
        assertEquals(1, current.getIntExtra("type", 0));

        String path = pick(activity);
        tap(activity, R.id.tv_cover_replace_preview);
        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, picked.getStringExtra("url"));
        // Opens the preview screen from the exact Intent the cover screen built, to check that it
        // accepts those extras and shows its title.
        CoverPreviewActivity preview = Robolectric.buildActivity(CoverPreviewActivity.class, picked).setup().get();
        assertFalse(preview.isFinishing());
        assertEquals("封面预览", OnScreen.read(preview.findViewById(R.id.tv_title_common_content)));
    }

    @Test
    public void withoutOssKeysTheUploadFailsAndTheCoverStays() throws Exception {
        // An empty key id and an STS with no keys leave the upload without credentials. The test
        // expects a toast, the screen staying open, and no cover recorded for the member.
        ServerConfig.ossAccessKeyId = "";
        StsCache.getInstance().setCachedSts(new StsModel());
        CoverReplaceActivity activity = open();
        pick(activity);
        tap(activity, R.id.btn_cover_replace_submit);
        HomeJobs.await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(activity.isFinishing());
        assertNull(LiveSideApi.covers(server.state()).get(me.id));
    }
}
