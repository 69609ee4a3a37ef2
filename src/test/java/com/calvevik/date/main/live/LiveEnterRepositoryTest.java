/*
 * Checks LiveEnterRepository's enter calls against the stub server in three cases: an open room, a
 * locked room entered through the password prompt, and a wrong password. Each call returns
 * LiveData, and collect observes it and pumps the main looper until enough answers arrive or 5
 * seconds pass. The test then reads room.members on the server to see whether the viewer really
 * got in.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import android.app.Activity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Entering a live room (job 2): the server's allow-enter answer, and the password prompt on 601001. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LiveEnterRepositoryTest {

    private StubServer server;
    private String token;
    private StubState.User viewer;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        StubState.User anchor = s.addMember("主播", 2, 1998, "杭州");
        viewer = s.addMember("观众", 1, 1995, "上海");
        synchronized (s) {
            // The token comes straight from the stub's login, without the app's sign-in screens;
            // the repository receives it as an argument.
            token = s.login(viewer);
            room = LiveApi.of(s).openRoom(anchor.id, 3, "晚上好");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever arrived by the deadline, which may be fewer than count, so callers assert
     * on the size themselves. The observer stays attached after the method returns, so later
     * answers still land in the same list; the password test relies on this.
     */
    private List<CommRespData<IsEnterLiveBean>> collect(androidx.lifecycle.LiveData<CommRespData<IsEnterLiveBean>> data, int count) {
        List<CommRespData<IsEnterLiveBean>> got = new ArrayList<>();
        data.observeForever(got::add);
        long end = System.currentTimeMillis() + 5000;
        while (got.size() < count && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, which is where the observer's callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return got;
    }

    @Test
    public void enteringAnOpenRoomGivesItsChannelAndJoinsIt() {
        List<CommRespData<IsEnterLiveBean>> got = collect(
                LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id)), 1);

        assertEquals(1, got.size());
        assertTrue(got.get(0).success);
        IsEnterLiveBean.InfoBean info = got.get(0).mData.getInfo();
        // Each channel field must equal the value the stub room holds.
        assertEquals(room.id, info.getId());
        assertEquals(room.chatRoomId, info.getChat_room_id());
        assertEquals(room.channelName, info.getChannel_name());
        // A success answer is not enough on its own; the server must also have added the viewer to
        // the room's members.
        assertTrue(room.members.contains(viewer.id));
    }

    @Test
    public void aLockedRoomAsksForThePasswordAndEntersWithIt() {
        // With a password set, the first plain enter request is refused with NEED_PASSWORD.
        room.password = "654321";
        // An activity is set up before the call; the password prompt is then looked up through
        // ShadowDialog.
        Robolectric.buildActivity(Activity.class).setup();

        androidx.lifecycle.LiveData<CommRespData<IsEnterLiveBean>> data =
                LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id));
        List<CommRespData<IsEnterLiveBean>> got = collect(data, 1);
        assertFalse(got.get(0).success);
        assertEquals(LiveApi.NEED_PASSWORD, got.get(0).errorCode);
        // The refused request must not have added the viewer to the room.
        assertFalse(room.members.contains(viewer.id));

        // After the refusal the repository shows its own password dialog, so the latest dialog is
        // that prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        OnScreen.shown((EditText) dialog.findViewById(R.id.et_start_live_setting_pwd)).setText("654321");
        // Committing the typed password sends a second request, and its answer arrives on the same
        // LiveData, so got should grow to two entries.
        OnScreen.tap(dialog.findViewById(R.id.btn_commit));

        // The test cannot call collect again here. That would attach a new observer with a fresh
        // list, and LiveData would hand it the current value at once.
        long end = System.currentTimeMillis() + 5000;
        while (got.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertEquals(2, got.size());
        assertTrue(got.get(1).success);
        assertTrue(room.members.contains(viewer.id));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        room.password = "654321";
        Robolectric.buildActivity(Activity.class).setup();

        // Calls enterLiveWithPassword directly, without the prompt, using "111111", which differs
        // from the room's password.
        List<CommRespData<IsEnterLiveBean>> got = collect(
                LiveEnterRepository.getInstance().enterLiveWithPassword(token, String.valueOf(room.id), "111111"), 1);

        assertFalse(got.get(0).success);
        assertEquals(LiveApi.BAD_PASSWORD, got.get(0).errorCode);
        assertFalse(room.members.contains(viewer.id));
    }
}
