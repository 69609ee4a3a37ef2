/*
 * Checks publishing a recorded video against the local server. A title under ten characters is
 * refused by the screen with a toast. A banned word is refused by the server's content check. A
 * valid title creates exactly one video owned by the signed-in user and goes on to MainActivity. A
 * phrase picked in the sheet becomes the title. openPublish writes a fresh video and cover into
 * the cache directory and opens the publish screen with the editor's extras. Each test then sets a
 * title and taps submit, and awaits the asynchronous reply through HomeJobs.await.
 */
package com.calvevik.date.main.home.videorecord;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calvevik.date.R;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.videorecord.publish.PublishVideoActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Publishing a recorded short video: the title rule, then the upload that creates it on the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoJobTest {

    private StubServer server;
    /**
     * The signed-in user; its id is compared with the owner of the created video.
     */
    private StubState.User me;
    /**
     * The server's home-video state: tests add banned words to it and read the videos that
     * publishing creates.
     */
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        home = HomeVideoApi.state(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The publish screen as the editor opens it, on a recorded file and its cover. */
    private PublishVideoActivity openPublish() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "rec.mp4");
        File cover = new File(dir, "rec.png");
        // The same small files are rewritten for every test, so no test depends on files left over
        // from another.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .putExtra("video_path", video.getPath()).putExtra("origin_video_path", video.getPath())
                .putExtra("video_cover", cover.getPath()).putExtra("duration", 15_000L);
        // The extras match those the editor sends: the same path as edited and original video, the
        // cover path and a 15_000 ms duration.
        PublishVideoActivity activity = Robolectric.buildActivity(PublishVideoActivity.class, intent).setup().get();
        // Lets the screen's posted setup work finish before the test types or taps.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTitleShorterThanTenCharactersIsRefused() throws Exception {
        PublishVideoActivity activity = openPublish();
        ((EditText) activity.findViewById(R.id.frag_publish_video_edt)).setText("太短了");
        HomeJobs.tap(activity, R.id.frag_video_publish_submit_tv);
        // Runs the posted toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The text is compared through String.valueOf, so a missing toast becomes "null" and fails
        // the comparison instead of throwing.
        assertEquals(activity.getString(R.string.short_video_title_least_words_tips), String.valueOf(ToastUtils.getLastText()));
        // No next activity shows the screen stayed put after refusing the title.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTitleWithABannedWordIsRefusedByTheContentCheck() throws Exception {
        // Added before the screen opens, so the server's check already knows the word when submit
        // is tapped.
        home.bannedWords.add("加微信");
        PublishVideoActivity activity = openPublish();
        ((EditText) activity.findViewById(R.id.frag_publish_video_edt)).setText("今天的日落真美，想认识的加微信");
        HomeJobs.tap(activity, R.id.frag_video_publish_submit_tv);
        // The refusal arrives asynchronously from the server, so the test waits until the toast
        // names the banned word.
        await(() -> String.valueOf(ToastUtils.getLastText()).contains("加微信"));
        assertTrue(String.valueOf(ToastUtils.getLastText()).contains("加微信"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTitledVideoIsUploadedAndCreatedOnTheServer() throws Exception {
        PublishVideoActivity activity = openPublish();
        ((EditText) activity.findViewById(R.id.frag_publish_video_edt)).setText("今天的日落真美，海边走一走");
        HomeJobs.tap(activity, R.id.frag_video_publish_submit_tv);
        // Waits until the server has stored a video; the next line then requires exactly one.
        await(() -> !home.videos.isEmpty());
        assertEquals(1, home.videos.size());
        HomeVideoApi.Video v = home.videos.values().iterator().next();
        assertEquals(me.id, v.userId);
        assertEquals("今天的日落真美，海边走一走", v.title);
        // The message shows both values on failure; the server-side names only need to end with
        // the local file names, after whatever the upload puts in front.
        assertTrue(v.url + " / " + v.cover, v.url.endsWith("_rec.mp4") && v.cover.endsWith("_rec.png"));
        // After a successful upload the screen starts MainActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The phrase sheet lists the server's short phrases; the one tapped becomes the title. */
    @Test
    public void aPhrasePickedInTheSheetBecomesTheTitle() throws Exception {
        // The server's phrase list is replaced with two categories: "日常" with two phrases and "心情"
        // with one.
        java.util.Map<String, java.util.List<String>> phrases = com.calvevik.stubserver.ChatApi.of(server.state()).shortPhrases;
        phrases.clear();
        phrases.put("日常", java.util.Arrays.asList("今天的日落真美，海边走一走", "周末和朋友去爬山，风景很好"));
        phrases.put("心情", java.util.Arrays.asList("今天心情特别好，想认识新朋友"));
        PublishVideoActivity activity = openPublish();
        HomeJobs.tap(activity, R.id.frag_publish_video_shortcut_phrase_tv);
        // The sheet is a child of the fragment tagged "PublishVideoFragment", under the tag
        // "CommWordsDialogFragment"; both tags must stay as the screen uses them.
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PublishVideoFragment").getChildFragmentManager().findFragmentByTag("CommWordsDialogFragment");
        // A one-element array lets the lambda below store the list it finds.
        androidx.recyclerview.widget.RecyclerView[] words = new androidx.recyclerview.widget.RecyclerView[1];
        // The dialog builds its view asynchronously, so the test polls until the list exists in
        // its window.
        await(() -> (words[0] = sheet.getDialog().getWindow().getDecorView().findViewById(R.id.frag_short_video_comm_words_rv)) != null);
        android.view.View second = HomeJobs.row(words[0], 2, 1);
        assertEquals("周末和朋友去爬山，风景很好", HomeJobs.read(second, R.id.item_comm_words_tv));
        // Two items, not three, show that the open tab holds only the first category's phrases.
        assertEquals("a tab lists its own kind only", 2, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) words[0].getAdapter()).getData().size());
        com.calvevik.date.OnScreen.tap(second);
        // The title is set asynchronously after the tap, so the test waits for the exact text.
        await(() -> "周末和朋友去爬山，风景很好".equals(((EditText) activity.findViewById(R.id.frag_publish_video_edt)).getText().toString()));
        assertEquals("周末和朋友去爬山，风景很好", HomeJobs.read(activity, R.id.frag_publish_video_edt));
    }
}
