package com.calvevik.date.main.live;

import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-host (blind-date) room of LiveNewActivity, opened from an explicit intent with the room the app entered
 * (nothing in the app opens this screen): a viewer sees the matchmaker on the anchor's seat and applies for the
 * guest seat of his sex; leaving withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiHostRoomJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Signs the viewer in, enters the room as the app does and opens the multi-host room screen. */
    private LiveNewActivity enter(StubState.User viewer, LiveApi.Room room) {
        String token = LiveJobs.signIn(server, viewer);
        LiveJobs.signInIm(viewer);
        // As a login keeps it; the room offers the guest seat of this sex.
        PreferenceStore.setInt("login_sex", viewer.sex);
        // The room asks for camera and microphone on open; the user allows them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<CommRespData<IsEnterLiveBean>> entered = new ArrayList<>();
        LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id)).observeForever(entered::add);
        waitFor(() -> !entered.isEmpty());
        Intent intent = ActivityNavigator.buildLiveRoomIntent(BaseApplication.getInstance(), entered.get(0), room.type,
                false, 0, false, false, 0, "", "").setClass(RuntimeEnvironment.getApplication(), LiveNewActivity.class);
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(LiveNewActivity.class, intent).setup().get();
    }

    /** A member the room's managers kick out of its chat room leaves the room. */
    @Test
    public void aViewerKickedOutOfTheChatRoomLeavesTheRoom() {
        StubState.User matchmaker = server.state().addMember("红娘小雨", 2, 1990, "南京");
        StubState.User viewer = server.state().addMember("阿杰", 1, 1994, "上海");
        LiveApi.Room room = LiveJobs.openLiveRoom(server, matchmaker, 1, "周末相亲");
        LiveNewActivity activity = enter(viewer, room);
        TextView name = activity.findViewById(R.id.tv_live_anchor_info_name);
        waitFor(() -> name.getText().length() > 0);

        NIMClient.getService(ChatRoomService.class).kickMember(String.valueOf(room.chatRoomId), viewer.id, null);
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aViewerSeesTheMatchmakerAppliesForTheMaleGuestSeatAndLeavingWithdrawsIt() {
        StubState.User matchmaker = server.state().addMember("红娘小雨", 2, 1990, "南京");
        StubState.User viewer = server.state().addMember("阿杰", 1, 1994, "上海");
        LiveApi.Room room = LiveJobs.openLiveRoom(server, matchmaker, 1, "周末相亲");
        LiveNewActivity activity = enter(viewer, room);

        TextView name = activity.findViewById(R.id.tv_live_anchor_info_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("红娘小雨", OnScreen.read(name));
        TextView apply = activity.findViewById(R.id.tv_live_guests_man_invite);
        LiveJobs.pastClickGuard();
        OnScreen.tap(apply);
        waitFor(() -> "已申请".contentEquals(apply.getText()));     // the app has the server's answer

        LiveApplyApi.MicApply application = LiveApplyApi.of(server.state()).micApplies.values().iterator().next();
        assertEquals(room.id, application.roomId);
        assertEquals(viewer.id, application.userId);
        assertEquals("已申请", OnScreen.read(apply));

        // Leaving withdraws the application.
        LiveJobs.pastClickGuard();
        OnScreen.tap(activity.findViewById(R.id.iv_live_top_close));
        waitFor(activity::isFinishing);
        assertTrue(LiveApplyApi.of(server.state()).micApplies.isEmpty());
    }
}
