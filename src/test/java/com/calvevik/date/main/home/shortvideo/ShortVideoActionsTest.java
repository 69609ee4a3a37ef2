/*
 * Exercises the short-video player's share sheet, and the path from a searched author to the
 * player, against the stub server. setUp starts the server, signs in `me`, adds a second member as
 * `author` and keeps the server's video state in `home`. Tests add videos to that state, then
 * openShareSheet opens PersonalShortVideoActivity on one video id, stores it in `activity` and
 * taps share. The helper tap then picks an item from one row of the sheet. The player fragment is
 * found by its tag, and the sheet, confirmation and share dialogs are looked up as that fragment's
 * children, so openShareSheet has to run before tap. Assertions read the video map, a video's
 * fields, the report list, the last toast or the started intent.
 */
package com.calvevik.date.main.home.shortvideo;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.home.adapter.ShortVideoAdapter;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.tools.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.MeApi;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The player: one author's videos from search; its share sheet: delete and pin one's own video, share to friends and WeChat, report another's. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActionsTest {

    private StubServer server;
    private StubState.User me;
    /**
     * The member whose videos test the sheet as seen on someone else's video.
     */
    private StubState.User author;
    /**
     * The server's video state, read and changed directly by tests and assertions.
     */
    private HomeVideoApi.HomeState home;
    /**
     * Set by openShareSheet and read by tapShare and the tests; it stays null until openShareSheet
     * runs.
     */
    private PersonalShortVideoActivity activity;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        me = HomeJobs.signIn(server);
        author = server.state().addMember("小雨", 2, 1997, "上海");
        home = HomeVideoApi.state(server.state());
        // Storage permission is granted so the share path can save a downloaded video without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the player on one video (as the interaction messages do) and taps its share button. */
    private Fragment openShareSheet(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalShortVideoActivity.class);
        intent.putExtra("video_id", videoId);
        activity = Robolectric.buildActivity(PersonalShortVideoActivity.class, intent).setup().get();
        // tapShare reads the `activity` field assigned on the line before, so this order is
        // required.
        return tapShare();
    }

    /** Taps the share button of the video the player shows. */
    private Fragment tapShare() {
        RecyclerView rv = activity.findViewById(R.id.frag_short_video_rv);
        // The opened video is the first page of the player's list.
        View page = HomeJobs.row(rv, 1, 0);
        View share = page.findViewById(R.id.item_short_video_forward_tv);
        // Falls back to the second forward button when the first is hidden, so one helper covers
        // both page layouts.
        OnScreen.tap(share.isShown() ? share : page.findViewById(R.id.item_short_video_me_forward_tv));
        // Returns the player fragment by its tag; the share-sheet helpers look up their dialogs as
        // its children.
        return activity.getSupportFragmentManager().findFragmentByTag("ShortVideoFragment");
    }

    /** Taps item {@code index} of one row ({@code rowId}) of the share sheet. */
    private static void tap(Fragment player, int rowId, int index) {
        // The sheet is a child fragment of the player, not of the activity.
        DialogFragment sheet = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("VideoShareDialogFragment");
        // Rows are looked up in the dialog's own window, since a dialog's views are not part of
        // the activity's view tree.
        RecyclerView row = sheet.getDialog().getWindow().getDecorView().findViewById(rowId);
        OnScreen.tap(HomeJobs.row(row, 2, index));
    }

    @Test
    public void theAuthorDeletesHisVideoAfterConfirming() {
        // Owned by `me`, so the sheet offers the owner's actions.
        HomeVideoApi.Video v = home.addVideo(me.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        Fragment player = openShareSheet(v.id);
        // Item 2 of the other-actions row is the delete action; it first asks for confirmation.
        tap(player, R.id.dialog_video_share_other_rv, 2);
        DialogFragment confirm = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("TipsDialogFragment");
        HomeJobs.tap(confirm.getDialog().getWindow().getDecorView(), R.id.dialog_comm_confirm_tv);
        // The video is gone from the server map only after the confirm tap's request is answered.
        await(() -> !home.videos.containsKey(v.id));
        assertFalse(home.videos.containsKey(v.id));
    }

    @Test
    public void theAuthorPinsHisVideo() {
        HomeVideoApi.Video v = home.addVideo(me.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // Item 0 of the same row pins the video.
        tap(openShareSheet(v.id), R.id.dialog_video_share_other_rv, 0);
        // A stickyTime above zero is how the server state records the pin.
        await(() -> v.stickyTime > 0);
        assertTrue(v.stickyTime > 0);
    }

    @Test
    public void sharingToDateFriendsOpensTheFriendPicker() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // Item 2 of the share row opens the friend picker.
        tap(openShareSheet(v.id), R.id.dialog_video_share_rv, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The picker is CommActivity page 16, and it receives the video id as its "group_id".
        assertEquals(16, next.getIntExtra("page_index", -1));
        assertEquals(v.id, next.getStringExtra("group_id"));
    }

    @Test
    public void aSecondWeChatShareOfASavedVideoIsReadyAndAsksToInstallWeChat() throws Exception {
        // Puts the file under the bucket folder of the OSS client's local root, where the download
        // looks for it.
        File clip = new File(new File(OSSClient.root(RuntimeEnvironment.getApplication()), ServerConfig.ossBucket), "clip.mp4");
        clip.getParentFile().mkdirs();
        // 64 * 1024 = 65536 zero bytes, enough for a non-empty file.
        Files.write(clip.toPath(), new byte[64 * 1024]);
        // The video URL points at the stub server's /oss path for that same file name.
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", server.url() + "/oss/clip.mp4", "", server.state().now());
        Fragment player = openShareSheet(v.id);
        tap(player, R.id.dialog_video_share_rv, 0);
        // The first share downloads the video, saves it to the album and closes.
        await(() -> player.getChildFragmentManager().findFragmentByTag("ShareWeChatDialogFragment") == null);
        // The sheet closed after the first share, so tapShare opens it again before item 0 is
        // tapped a second time.
        tap(tapShare(), R.id.dialog_video_share_rv, 0);
        DialogFragment share = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("ShareWeChatDialogFragment");
        View window = share.getDialog().getWindow().getDecorView();
        // On this second share the dialog shows its ready text instead of downloading again.
        assertEquals(activity.getString(R.string.video_share_to_friends), HomeJobs.read(window, R.id.dialog_share_confirm_text_tv));
        HomeJobs.tap(window, R.id.dialog_share_confirm_ll);
        // The test environment has no such app installed, so confirming ends in the not-installed
        // toast.
        assertEquals(activity.getString(R.string.not_install_wechat), String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void aWeChatShareOfAVideoWhoseFileIsGoneSaysTheDownloadFailed() {
        // No file is written for gone.mp4, so the download from the /oss path fails.
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", server.url() + "/oss/gone.mp4", "", server.state().now());
        Fragment player = openShareSheet(v.id);
        tap(player, R.id.dialog_video_share_rv, 0);
        // The share dialog closes after the failed download, and only then is the toast checked.
        await(() -> player.getChildFragmentManager().findFragmentByTag("ShareWeChatDialogFragment") == null);
        assertEquals(activity.getString(R.string.download_fail), String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void reportingAVideoReportsItsAuthorWithThePickedReason() {
        HomeVideoApi.Video v = home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now());
        // Item 1 of the other-actions row starts a report.
        tap(openShareSheet(v.id), R.id.dialog_video_share_other_rv, 1);
        // The reason picker is a plain Dialog rather than a fragment, so it is found through
        // ShadowDialog once its confirm button exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        HomeJobs.pickerIn(picker.getWindow().getDecorView()).setSelectedPosition(2);
        HomeJobs.tap(picker.getWindow().getDecorView(), R.id.btn_confirm);
        List<MeApi.MeState.Report> reports = MeApi.state(server.state()).reports;
        await(() -> !reports.isEmpty());
        assertEquals(author.id, reports.get(0).to);
        // Selected position 2 arrives at the server as reason 3, and the report names the video's
        // author as its target.
        assertEquals(3, reports.get(0).reason);
    }

    @Test
    public void aVideoTappedUnderASearchedAuthorOpensAllTheirVideos() {
        // The author's two videos are 1000 apart in time; the third belongs to another member
        // whose nickname also contains the search text.
        home.addVideo(author.id, "海边日落", "http://v/1.mp4", "", server.state().now() - 1000);
        home.addVideo(author.id, "山间小路", "http://v/2.mp4", "", server.state().now());
        home.addVideo(server.state().addMember("小雨点", 2, 1998, "南京").id, "雨后", "http://v/3.mp4", "", server.state().now());
        com.calvevik.date.main.home.VideoSearchActivity search =
                Robolectric.buildActivity(com.calvevik.date.main.home.VideoSearchActivity.class).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.et_video_search_content)).setText("小雨");
        HomeJobs.tap(search, R.id.tv_video_search_search);
        View name = HomeJobs.row(search.findViewById(R.id.rv_video_search_name), 2, 0);
        assertEquals("小雨", HomeJobs.read(name, R.id.item_video_search_name));
        RecyclerView tiles = name.findViewById(R.id.item_search_rv);
        // Taps the second tile (index 1) under the author's name row.
        OnScreen.tap(HomeJobs.row(tiles, 2, 1));
        // The tapped tile's title is read from the adapter, so the player's page can be compared
        // with it afterwards.
        String tapped = ((ShortVideoInfo) ((BaseQuickAdapter<?, ?>) tiles.getAdapter()).getItem(1)).getTitle();
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The intent carries the author's id rather than a video id.
        assertEquals(author.id, intent.getStringExtra("user_id"));
        PersonalShortVideoActivity player = Robolectric.buildActivity(PersonalShortVideoActivity.class, intent).setup().get();
        RecyclerView rv = player.findViewById(R.id.frag_short_video_rv);
        await(() -> rv.getAdapter() != null && ((ShortVideoAdapter) rv.getAdapter()).getContentItemCount() > 1);
        // Exactly 2 proves the player loaded only this author's videos and not the other member's.
        assertEquals(2, ((ShortVideoAdapter) rv.getAdapter()).getContentItemCount());
        // The player opens on the tapped tile's video.
        OnScreen.shown(rv);
        // The first completely visible page has to be the tapped video, not simply the first in
        // the list.
        int onScreen = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertEquals(tapped, HomeJobs.read(rv.findViewHolderForAdapterPosition(onScreen).itemView, R.id.item_short_video_content_tv));
    }
}
