/*
 * Covers making a short video: the recorder, the music library it opens, the editor and the video
 * picker, all driven through Robolectric against a local server. Each test signs in, seeds music
 * into the server's home state with addMusic and opens screens with the helpers below. Where one
 * screen starts another, the started intent is used to build the next screen, so the flow follows
 * real navigation. Taps that follow one another are spaced by SafeClickListener.MIN_INTERVAL_MS so
 * the click guard does not drop them. PhoneVideos answers the picker's MediaStore query with two
 * fixed videos.
 */
package com.calvevik.date.main.home.videorecord;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.adapter.MusicListAdapter;
import com.calvevik.date.main.home.videorecord.edit.VideoEditActivity;
import com.calvevik.date.main.home.videorecord.edit.VideoEffectActivity;
import com.calvevik.date.main.home.videorecord.edit.VideoPickerActivity;
import com.calvevik.date.main.home.videorecord.music.MusicCommActivity;
import com.calvevik.stubserver.HomeVideoApi;
import com.tencent.qcloud.ugckit.custom.KitVideoRecord;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Making a short video: the recorder, its music library and the editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakingJobsTest {

    /**
     * A new server per test, stopped in tearDown.
     */
    private StubServer server;
    private StubState.User me;
    /**
     * The server's home-video state, used to seed music and to read favourites back.
     */
    private HomeVideoApi.HomeState home;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        home = HomeVideoApi.state(server.state());
        // The double-click guard keeps the last tap of an earlier test, while each test's clock starts over.
        com.calvevik.base.click.FastClickUtils.isFastDoubleClick();
        // Moves the clock past the guard's window, so the first tap of this test is not taken as a
        // double click of the call above.
        android.os.SystemClock.sleep(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the library the way the recorder does: page 1, no music chosen yet, and not from the
     * editor.
     */
    private RecyclerView openMusicLibrary() {
        return openMusicLibrary(new Intent(RuntimeEnvironment.getApplication(), MusicCommActivity.class)
                .putExtra("page", 1).putExtra("music_id", "").putExtra("video_edit", false));
    }

    private VideoRecordActivity openRecorder() {
        // Permissions are granted before the activity is built, so the recorder's checks pass
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)).setup().get();
        // Runs the recorder's posted setup work before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView openMusicLibrary(Intent intent) {
        MusicCommActivity activity = Robolectric.buildActivity(MusicCommActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.nested_scroll_view_recycler_view);
        // Waits until the list has rows, so callers can read the adapter and rows at once.
        HomeJobs.row(rv, 2, 1);
        return rv;
    }

    /** The library lists the hot music; the heart keeps one as favourite. */
    @Test
    public void musicLibraryListsTheHotMusicAndKeepsAFavourite() {
        // Three tracks are added, but the library lists two: the one added with false is left out,
        // as the count below shows.
        HomeVideoApi.Music m = home.addMusic("夏天的风", "小林", "1", "http://m/1.mp3", true);
        home.addMusic("冷门小调", "阿福", "1", "http://m/2.mp3", false);
        home.addMusic("晚安曲", "小林", "1", "http://m/3.mp3", true);
        RecyclerView rv = openMusicLibrary();
        MusicListAdapter adapter = (MusicListAdapter) rv.getAdapter();
        assertEquals(2, adapter.getMusicItems().size());
        View row = HomeJobs.row(rv, 2, 0);
        assertEquals("夏天的风", HomeJobs.read(row, R.id.item_music_name_tv));
        // The heart sends the favourite to the server, so the test waits until the server's
        // favourites for this user contain the track.
        HomeJobs.tap(row, R.id.item_music_favor_iv);
        await(() -> home.favorMusic(me.id).contains(m.id));
        assertTrue(home.favorMusic(me.id).contains(m.id));
    }

    /** A row view that last showed a track loading, bound again for the track in use, shows its play icon and no spinner. */
    @Test
    public void aLoadingRowsViewBoundForTheTrackInUseDropsTheSpinner() {
        home.addMusic("夏天的风", "小林", "1", "http://m/1.mp3", true);
        home.addMusic("晚安曲", "小林", "1", "http://m/3.mp3", true);
        RecyclerView rv = openMusicLibrary();
        MusicListAdapter adapter = (MusicListAdapter) rv.getAdapter();
        // The first item is put in status 2, which the test's description calls loading, and the
        // second is marked as playing.
        adapter.getMusicItems().get(0).status = 2;
        adapter.setPlayingMusicId(adapter.getMusicItems().get(1).mMusicData.id);
        // A single holder bound first to row 0 and then to row 1 acts like a recycled row view, so
        // the second bind must reset what the first showed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 1);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_music_loading_view_pb).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_music_play_iv).getVisibility());
    }

    /** A new search drops the row tapped in the last one: a tap on a row of the new, shorter result starts that track. */
    @Test
    public void aSecondSearchsRowPlaysAfterARowOfTheFirstWasTapped() throws Exception {
        // A local file is written and its file URI is used as the third track's address, so that
        // track can be fetched from disk when tapped.
        java.io.File mp3 = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "night.mp3");
        java.nio.file.Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        home.addMusic("夏天的风", "小林", "1", "http://m/1.mp3", true);
        home.addMusic("夏天的雨", "小林", "1", "http://m/2.mp3", true);
        home.addMusic("晚安曲", "阿福", "1", mp3.toURI().toString(), true);
        MusicCommActivity activity = Robolectric.buildActivity(MusicCommActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MusicCommActivity.class).putExtra("page", 1).putExtra("music_id", "").putExtra("video_edit", false)).setup().get();
        // Waits for the library list before opening search.
        HomeJobs.row(activity.findViewById(R.id.nested_scroll_view_recycler_view), 2, 1);
        HomeJobs.tap(activity, R.id.frag_music_library_search_edt_fl);
        // Runs the work posted when the search box opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.widget.EditText box = activity.findViewById(R.id.frag_music_library_search_edt);
        RecyclerView results = activity.findViewById(R.id.frag_music_library_search_music_rv);
        box.setText("夏天");
        HomeJobs.tap(activity, R.id.frag_music_library_search_tv);
        // "夏天" matches two tracks; the second result is tapped so that a row of the first search
        // is in use.
        OnScreen.tap(HomeJobs.row(results, 2, 1));
        box.setText("晚安");
        // Without this wait the click guard would drop the second search tap.
        android.os.SystemClock.sleep(com.calvevik.base.click.SafeClickListener.MIN_INTERVAL_MS);
        HomeJobs.tap(activity, R.id.frag_music_library_search_tv);
        // "晚安" matches only one track, so the list shrinks to one row.
        await(() -> results.getAdapter().getItemCount() == 1);
        View row = HomeJobs.row(results, 1, 0);
        assertEquals("晚安曲", HomeJobs.read(row, R.id.item_music_name_tv));
        android.os.SystemClock.sleep(com.calvevik.base.click.SafeClickListener.MIN_INTERVAL_MS);
        OnScreen.tap(row);
        // The user-state button becomes visible once the tapped track is ready, which happens
        // asynchronously.
        await(() -> results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_music_user_state_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, HomeJobs.row(results, 1, 0).findViewById(R.id.item_music_user_state_tv).getVisibility());
    }

    /** The recorder's music button opens the library; the track used there (after its download) is the recorder's music. */
    @Test
    public void musicPickedInTheLibraryBecomesTheRecordersMusic() throws Exception {
        // Both tracks point at this local file, so their download succeeds.
        java.io.File mp3 = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "wind.mp3");
        java.nio.file.Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        HomeVideoApi.Music m = home.addMusic("夏天的风", "小林", "1", mp3.toURI().toString(), true);
        home.addMusic("晚安曲", "小林", "1", mp3.toURI().toString(), true);
        VideoRecordActivity recorder = openRecorder();
        // The recorder's music button starts the library; that intent is used to build it, so the
        // library runs with the recorder's extras.
        HomeJobs.tap(recorder, com.tencent.qcloud.ugckit.R.id.layout_tx_vr_music_ll);
        Intent library = shadowOf(recorder).getNextStartedActivity();
        RecyclerView rv = openMusicLibrary(library);
        OnScreen.tap(HomeJobs.row(rv, 2, 0));
        // Waits until the tapped track is ready before tapping its button.
        await(() -> rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_music_user_state_tv).getVisibility() == View.VISIBLE);
        HomeJobs.tap(HomeJobs.row(rv, 2, 0), R.id.item_music_user_state_tv);
        KitVideoRecord recordView = recorder.findViewById(R.id.act_video_record_layout);
        // The recorder now holds the track chosen in the library, both its id and its shown name.
        assertEquals(m.id, recordView.getSelectedMusicId());
        assertEquals("夏天的风", OnScreen.read(recordView.getMusicNameView()));
    }

    @Test
    public void recorderAlbumButtonOpensTheVideoPicker() {
        VideoRecordActivity activity = openRecorder();
        HomeJobs.tap(activity, com.tencent.qcloud.ugckit.R.id.video_record_capture_album_ll);
        // The album button starts the picker; the picker is then built from this intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPickerActivity.class.getName(), started.getComponent().getClassName());
        // The provider is registered under the MediaStore authority before the picker is built, so
        // the picker's query reaches it.
        Robolectric.buildContentProvider(PhoneVideos.class).create(android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, started).setup().get();
        assertEquals(picker.getString(R.string.video_picker_title), HomeJobs.read(picker, R.id.top_bar_title_tv));
        // The second video is 65_000 ms long: 65 s, shown as 1 minute and 5 seconds, "1:05".
        assertEquals("1:05", HomeJobs.read(HomeJobs.row(picker.findViewById(R.id.act_video_picker_rv), 2, 1),
                R.id.item_video_picker_duration_tv));
    }

    @Test
    public void theEditorOpensTheEffectsScreenOnTheRecordedVideo() throws Exception {
        VideoEditActivity activity = openEditor();
        HomeJobs.tap(activity, R.id.act_video_edit_effects);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEffectActivity.class.getName(), started.getComponent().getClassName());
        // The effects screen is opened with fragment_type 2; -1 is returned if the extra is
        // missing.
        assertEquals(2, started.getIntExtra("fragment_type", -1));
    }

    /** The editor's music button shows the hot music with each row's name. */
    @Test
    public void theEditorsHotMusicRowsShowTheirNames() throws Exception {
        home.addMusic("夏天的风", "小林", "1", "http://m/1.mp3", true);
        // Clears the shared hot-music list, so the editor fetches the track just added instead of
        // an earlier test's list.
        HotMusicRepository.getInstance().clearHotMusic();
        VideoEditActivity activity = openEditor();
        HomeJobs.tap(activity, R.id.act_video_edit_music);
        // The music list lives in the dialog the button opens, so it is found through the latest
        // dialog.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_music_recycler_view);
        View row = HomeJobs.row(rv, 2, 1);
        assertEquals("夏天的风", HomeJobs.read(row, R.id.capture_music_tv));
    }

    /** With a part recorded, the recorder's back asks first: 取消 keeps the recorder, 退出 leaves it. */
    @Test
    public void theExitDialogsExitLeavesTheRecorder() throws Exception {
        VideoRecordActivity activity = openRecorder();
        // Two taps on the record button, with time passed between them, start and stop one part.
        View record = activity.findViewById(com.tencent.qcloud.ugckit.R.id.video_record_capture_action_view);
        OnScreen.tapAt(record);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(30);
        OnScreen.tapAt(record);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Exactly one recorded part shows the recording started and stopped once.
        assertEquals(1, com.tencent.qcloud.ugckit.module.record.RecordManager.getInstance().getPartsManager().getPartsPathList().size());
        HomeJobs.tap(activity, com.tencent.qcloud.ugckit.R.id.layout_tx_video_record_exit_iv);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The view with id dialog_exit_tv carries the cancel label; the text check pins which view
        // does what.
        TextView cancel = dialog.findViewById(R.id.dialog_exit_tv);
        assertEquals(activity.getString(R.string.cancel), OnScreen.read(cancel));
        OnScreen.tap(cancel);
        assertFalse(activity.isFinishing());
        android.os.SystemClock.sleep(com.calvevik.base.click.SafeClickListener.MIN_INTERVAL_MS);   // a sooner tap is dropped
        HomeJobs.tap(activity, com.tencent.qcloud.ugckit.R.id.layout_tx_video_record_exit_iv);
        // Likewise dialog_cancel_tv carries the exit label.
        TextView exit = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_cancel_tv);
        assertEquals(activity.getString(R.string.short_video_exit_record), OnScreen.read(exit));
        OnScreen.tap(exit);
        assertTrue(activity.isFinishing());
    }

    /** Back while the first part is still recording asks first too, rather than leaving with it. */
    @Test
    public void backWhileTheFirstPartRecordsAsksFirst() throws Exception {
        // Unlike the test above, recording is started but never stopped.
        VideoRecordActivity activity = openRecorder();
        OnScreen.tapAt(activity.findViewById(com.tencent.qcloud.ugckit.R.id.video_record_capture_action_view));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.onBackPressed();   // the phone's back key: the exit button is hidden while recording
        shadowOf(Looper.getMainLooper()).idle();
        // The activity stays open and a dialog shows instead.
        assertFalse(activity.isFinishing());
        TextView cancel = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_exit_tv);
        assertEquals(activity.getString(R.string.cancel), OnScreen.read(cancel));
    }

    /** The editor on a recorded video, as the recorder opens it. */
    private static VideoEditActivity openEditor() throws Exception {
        // Writes a small file and opens the editor on its path, as the recorder would.
        java.io.File video = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                        .putExtra("key_video_editer_path", video.getPath())).setup().get();
        // Runs the editor's posted setup work before the test taps.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** MediaStore's videos on the phone: two recordings. */
    public static class PhoneVideos extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor videos = new android.database.MatrixCursor(projection);
            videos.addRow(new Object[]{1L, "/sdcard/DCIM/a.mp4", "a.mp4", 12_000L});
            // 12_000 ms for the first video and 65_000 ms for the second, which the picker test
            // reads as "1:05".
            videos.addRow(new Object[]{2L, "/sdcard/DCIM/b.mp4", "b.mp4", 65_000L});
            return videos;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The remaining methods do nothing; the picker only queries.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
