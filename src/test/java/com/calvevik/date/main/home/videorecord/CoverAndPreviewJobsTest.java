/*
 * Follows two paths out of the publish screen: the cover-edit button leads to a frame strip whose
 * save returns a chosen video position, and tapping the cover image leads to a preview that plays
 * to the end. setUp starts the server, signs in and writes a small file that Robolectric's
 * MediaMetadataRetriever reports as 2000 ms long. tapOnPublishPage builds the publish screen on
 * that file, taps one view and returns the intent the tap started. Each test then launches that
 * intent itself, so the next screen gets exactly the extras the publish screen put in.
 */
package com.calvevik.date.main.home.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.videorecord.edit.ModifyCoverActivity;
import com.calvevik.date.main.home.videorecord.preview.VideoPreviewActivity;
import com.calvevik.date.main.home.videorecord.publish.PublishVideoActivity;
import com.calvevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** From the publish page: pick a cover frame on the strip, and preview the video. */
@RunWith(RobolectricTestRunner.class)
public class CoverAndPreviewJobsTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Set in setUp and read by tapOnPublishPage, so the metadata registered for this path is what
     * the opened screens see.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        server = HomeJobs.startServer();
        HomeJobs.signIn(server);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        video = new File(dir, "rec.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Robolectric's retriever answers only for data sources registered here, keyed by the
        // exact path; the preview test's "00:02/00:02" comes from this 2000 ms value.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a view of the publish page (as the editor opens it) and returns the intent it starts. */
    private Intent tapOnPublishPage(int viewId) throws Exception {
        // A real 4x4 PNG is written beside the video so the publish screen has a decodable cover
        // file to load.
        File cover = new File(video.getParent(), "rec.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .putExtra("video_path", video.getPath()).putExtra("origin_video_path", video.getPath())
                .putExtra("video_cover", cover.getPath()).putExtra("duration", 15_000L);
        PublishVideoActivity publish = Robolectric.buildActivity(PublishVideoActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the page is fully bound before
        // the tap.
        shadowOf(Looper.getMainLooper()).idle();
        HomeJobs.tap(publish, viewId);
        // This is null when the tap started nothing, so the tests' getComponent call fails in that
        // case.
        return shadowOf(publish).getNextStartedActivity();
    }

    @Test
    public void aFrameScrolledUnderTheBoxIsReturnedAsTheCover() throws Exception {
        Intent intent = tapOnPublishPage(R.id.frag_publish_video_modify_cover_tv);
        assertEquals(ModifyCoverActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, which the strip needs to lay out its children and to
        // scroll.
        ModifyCoverActivity activity = Robolectric.buildActivity(ModifyCoverActivity.class, intent).setup().visible().get();
        RecyclerView strip = activity.findViewById(R.id.act_modify_cover_rv);
        // Waits for the strip's rows first, so getChildAt(1) below exists and has a measured
        // width.
        HomeJobs.row(strip, 2, 0);
        // Scrolls the width of three frames so that a frame after the first sits under the
        // selection box, which makes the saved position greater than 0.
        strip.scrollBy(strip.getChildAt(1).getWidth() * 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        HomeJobs.tap(activity, R.id.act_save_iv);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only checks that the position is above zero, not which frame was chosen.
        assertTrue(shadowOf(activity).getResultIntent().getLongExtra("video_position", 0L) > 0);
    }

    @Test
    public void thePreviewPlaysTheVideoToItsEnd() throws Exception {
        Intent intent = tapOnPublishPage(R.id.frag_publish_video_cover_iv);
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        View play = activity.findViewById(R.id.act_video_preview_record_preview_iv);
        // The play icon is hidden while playback runs, right after the screen opens.
        assertEquals(View.GONE, play.getVisibility());
        // Advancing 3 s of looper time is more than the 2000 ms duration, so playback reaches its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar seek = activity.findViewById(R.id.act_video_preview_seekbar);
        OnScreen.shown(play);
        // Both the elapsed and the total time are 2000 ms, shown in minutes and seconds as 00:02.
        assertEquals("00:02/00:02", HomeJobs.read(activity, R.id.act_video_preview_progress_time));
        assertEquals(seek.getMax(), seek.getProgress());
    }
}
