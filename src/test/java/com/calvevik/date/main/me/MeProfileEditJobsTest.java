/*
 * Runs edit-profile flows from the BasicInfo page against the stub server. The flows are deleting
 * the profile video from its preview, refusing a blank nickname, picking and adding a woman's
 * slogan, and recording a voice sign. Each test seeds the server profile when needed, signs in
 * again so the session holds that profile, and then taps through the pages. It polls the server
 * state, or the looper and the wall clock, until the asynchronous work lands. setUp signs in a new
 * member and tearDown stops the server.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.view.CallSettingVoiceView;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Edit-profile jobs on the BasicInfo page: the profile video preview and delete, the nickname rule, the slogan list. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileEditJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProfileVideoIsPreviewedAndDeleted() {
        // The profile video is set as a JSON object with a status and two URLs, in the shape the
        // client reads.
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        mine.video = new JsonObject();
        mine.video.addProperty("status", 1);
        mine.video.addProperty("video_url", "https://oss.example/video/v.mp4");
        mine.video.addProperty("audit_url", "https://oss.example/video/v.mp4");
        // Signing in again makes the session carry the seeded video before the edit page opens.
        MeJobs.signIn(server, me);
        CommActivity edit = MeJobs.openVia(CommActivity::startBasicInfo);
        MeJobs.tap(edit.findViewById(R.id.video_preview_fl));
        FragmentActivity preview = Robolectric.buildActivity(PicVideoPreviewActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        RecyclerView rows = preview.findViewById(R.id.rv_pic_video_preview);
        MeJobs.waitFor(() -> rows.getChildCount() == 1);
        MeJobs.tap(rows.getChildAt(0).findViewById(R.id.tv_item_pic_video_preview_operate));
        MeJobs.idle();
        // The delete confirmation is a bottom dialog fragment on the preview's own fragment
        // manager.
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("DelPicBottomDialogFragment");
        MeJobs.tap(confirm.getDialog().findViewById(R.id.dialog_del_pic_tv));
        // Deleting clears the server video and finishes the preview, and the wait requires both.
        MeJobs.waitFor(() -> mine.video == null && preview.isFinishing());

        assertNull(mine.video);
        assertTrue(preview.isFinishing());                       // the only item is gone
    }

    @Test
    public void anEmptyNicknameIsRefusedAndTheOldOneKept() {
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        BaseLazyFragment page = (BaseLazyFragment) MeJobs.page(activity);
        // The name typed is only blanks.
        MeJobs.enterNickname(activity, "   ");
        MeJobs.idle();

        assertFalse(page.getTopBarRightText().isEnabled());      // nothing changed, nothing to save
        MeJobs.tap(page.getTopBarRightText());
        MeJobs.idle();
        // The server nickname keeps its old value after the tap.
        assertEquals("阿杰", me.nickname);
    }

    @Test
    public void aWomanPicksHerSloganFromTheServersList() {
        StubState.User her = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
        // The member's own slogan list on the server is seeded with one line.
        MeApi.state(server.state()).ownSlogans.put(her.id, new java.util.ArrayList<>(java.util.Arrays.asList("爱笑的女孩运气不会太差")));
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        MeJobs.tap(activity, R.id.frag_basic_info_edt);
        MeJobs.waitFor(() -> activity.findViewById(R.id.frag_slogan_rv) != null);
        // Advancing the looper's clock by 200 ms carries it past the 150 ms delay, so the delayed
        // load has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));  // the list loads 150 ms in
        RecyclerView list = activity.findViewById(R.id.frag_slogan_rv);
        MeJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        // Row 1's text ends up in the slogan field, as the assertion expects.
        MeJobs.tap(MeJobs.row(list, 1));
        MeJobs.idle();

        assertEquals("真诚交友，希望遇到对的人", MeJobs.read(activity, R.id.frag_basic_info_edt));
    }

    @Test
    public void aWomansOwnSloganIsAddedToHerList() {
        StubState.User her = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        BaseLazyFragment page = (BaseLazyFragment) MeJobs.page(activity);
        MeJobs.tap(activity, R.id.frag_basic_info_edt);
        MeJobs.waitFor(() -> activity.findViewById(R.id.frag_slogan_custom_tv) != null);
        MeJobs.tap(activity, R.id.frag_slogan_custom_tv);
        MeJobs.waitFor(() -> activity.findViewById(R.id.frag_edt_slogan_edt) != null);
        MeJobs.type(activity.findViewById(R.id.frag_edt_slogan_edt), "周末喜欢爬山，想找个一起的人");
        MeJobs.tap(page.getTopBarRightText());
        // The new slogan reaches the server's ownSlogans map under her id asynchronously.
        MeJobs.waitFor(() -> MeApi.state(server.state()).ownSlogans.containsKey(her.id));

        assertEquals(java.util.Collections.singletonList("周末喜欢爬山，想找个一起的人"), MeApi.state(server.state()).ownSlogans.get(her.id));
        // The toast can come after the server write, so it is waited for on its own.
        MeJobs.waitFor(() -> "添加成功".contentEquals(String.valueOf(ToastUtils.getLastText())));
        assertEquals("添加成功", String.valueOf(ToastUtils.getLastText()));
        RecyclerView list = activity.findViewById(R.id.frag_slogan_rv);     // back on the list, her line first
        MeJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        assertEquals("周末喜欢爬山，想找个一起的人", MeJobs.read((android.widget.TextView) MeJobs.row(list, 0)));
    }

    @Test
    public void aRecordedVoiceSignIsUploadedForReview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        MeJobs.tap(activity, R.id.record_voice_sign_cl);
        MeJobs.waitFor(() -> activity.findViewById(R.id.call_setting_view) != null);
        // OnScreen.shown is applied to the record view, and the start and stop taps are then sent
        // to its return value through handleTap.
        CallSettingVoiceView record = OnScreen.shown(activity.findViewById(R.id.call_setting_view));
        record.handleTap();                                      // a finger's tap: start
        MeJobs.idle();
        // This is the deadline on the real clock, six seconds from now.
        long sixSeconds = System.currentTimeMillis() + 6000;     // the recorder times the take by the clock
        // The busy wait lets real time pass, since System.currentTimeMillis is not moved by the
        // looper.
        MeJobs.waitFor(() -> System.currentTimeMillis() > sixSeconds);
        // Moving the main looper 6000 ms forward also runs the recording's delayed main-thread
        // tasks for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        record.handleTap();                                      // stop after six seconds
        MeJobs.idle();
        MeJobs.tap(activity, R.id.iv_frag_confirm_voice);
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        // The upload lands on the server's profile recording asynchronously.
        MeJobs.waitFor(() -> mine.recording != null);

        assertEquals(0, mine.recording.get("status").getAsInt());   // under review
        int dur = mine.recording.getAsJsonObject("ext").get("dur").getAsInt();
        // Six seconds of recording gives about 6000 ms, inside the accepted 5000 to 60000 range.
        assertTrue(String.valueOf(dur), dur >= 5000 && dur < 60000);   // ms, as the page and the profile read it
        assertEquals(mine.recording.get("content").getAsString(), UserSession.getInstance().getUser().recording.content);
        // The page shows whole seconds followed by a double quote, so 6000 ms becomes 6".
        assertEquals(dur / 1000 + "\"", MeJobs.read(activity, R.id.tv_info_voice_time));

        MeJobs.signIn(server, me);                               // the edit page opened again, with the profile from the server
        CommActivity again = MeJobs.openVia(CommActivity::startBasicInfo);
        // The reopened page reads the same duration from the server profile.
        assertEquals(dur / 1000 + "\"", MeJobs.read(again, R.id.tv_info_voice_time));
    }
}
