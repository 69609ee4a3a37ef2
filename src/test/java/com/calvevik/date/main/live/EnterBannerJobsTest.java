package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomAttachParser;
import com.calvevik.date.message.user.UserInfoCache;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.opensource.svgaplayer.SVGAImageView;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Enter banners and noble cars as the audience sees them (job 9). */
@RunWith(RobolectricTestRunner.class)
public class EnterBannerJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        LiveJobs.startLiveSdk();
        // A fresh app holds no IM profiles yet; the JVM's cache would keep another test's users under the same ids.
        UserInfoCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    @Test
    public void aNobleEnteringShowsTheEnterBannerAndTheirCar() {
        StubState s = server.state();
        LiveApi.Room room = LiveJobs.openRoom(server, s.addMember("主播", 2, 1998, "杭州"), 3, "晚上好");
        StubState.User viewer = s.addMember("观众", 1, 1995, "上海");
        LiveJobs.signInIm(viewer);
        LiveRoomListActivity activity = LiveJobs.enterWatching(LiveJobs.signIn(server, viewer), room);
        // The banner and the car play and leave within a wait: the car container records what came in.
        List<View> cars = added(activity.findViewById(R.id.live_noble_car_container_fl));

        // An earl (noble id 3) enters: their app announces it in the room's chat room, as JSON the receiver parses.
        StubState.User noble = s.addMember("伯爵大人", 1, 1990, "北京");
        NIMClient.getService(ChatRoomService.class).postFromServer(String.valueOf(room.chatRoomId), noble.id,
                new CustomAttachParser().parse(entry(room, noble, 3).toJson(false)));
        waitFor(() -> !cars.isEmpty());

        assertEquals("伯爵大人", ((TextView) activity.findViewById(R.id.tv_live_admission_name)).getText().toString());
        assertEquals(activity.getString(R.string.earl),
                ((TextView) activity.findViewById(R.id.tv_live_admission_noble_level)).getText().toString());
        assertTrue(cars.get(0) instanceof SVGAImageView);
    }

    @Test
    public void aNobleViewerSeesTheBannerOfTheirOwnEntry() {
        StubState s = server.state();
        LiveApi.Room room = LiveJobs.openRoom(server, s.addMember("主播", 2, 1998, "杭州"), 3, "晚上好");
        StubState.User viewer = s.addMember("伯爵观众", 1, 1995, "上海");
        // The own entry is announced only for a member with a name and an avatar (NIM's profile holds the server's).
        viewer.avatar = "http://127.0.0.1/v.png";
        MeApi.MeState.Profile profile = MeApi.state(s).profile(viewer.id);
        profile.nobleId = 3;
        profile.nobleUntil = s.now() + 86400000L;
        LiveJobs.signInIm(viewer);
        String token = LiveJobs.signIn(server, viewer);
        TextView name = LiveJobs.enterWatching(token, room).findViewById(R.id.tv_live_admission_name);
        waitFor(() -> name.getText().length() > 0);

        assertEquals("伯爵观众", name.getText().toString());
    }

    /** The enter notice a member's app sends on entering the room. */
    private static ChatRoomMemberInAttachment entry(LiveApi.Room room, StubState.User user, int nobleId) {
        ChatRoomMemberInAttachment in = new ChatRoomMemberInAttachment();
        in.setId(user.id);
        in.setName(user.nickname);
        in.setAvatar("http://127.0.0.1/avatar.png");
        in.setSessionId(String.valueOf(room.chatRoomId));
        in.setRid(room.id);
        in.setUserNobleId(nobleId);
        in.setIsGuard("0");
        in.setUserNobleCarUrl("http://127.0.0.1/car.svga");
        return in;
    }

    /** The views added to the group from now on. */
    private static List<View> added(ViewGroup group) {
        List<View> added = new ArrayList<>();
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }
}
