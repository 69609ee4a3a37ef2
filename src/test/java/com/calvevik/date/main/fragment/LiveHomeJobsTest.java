/*
 * Tests the live home fragment against a stub server with a signed-in male member. Rooms are
 * opened straight in the server state. videoRooms finds the video child fragment's list, waits for
 * rows and collects room ids, skipping rows whose id is 0. The tests cover which rooms are listed,
 * the lists surviving an activity recreate and then refreshing, and the go-live button starting
 * the camera activity for a member who has an approved application.
 */
package com.calvevik.date.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.VideoLiveAdapter;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.StartLiveFaceUnityActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live home (TaLiveNewFragment, which nothing in the app opens): its live list and its go-live button. */
@RunWith(RobolectricTestRunner.class)
public class LiveHomeJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        // Login runs under the state's monitor, as do the room openings below.
        synchronized (server.state()) {
            String token = server.state().login(me);
            PreferenceStore.putString("access_token", token);
            UserSession.getInstance().setCredentials(token, me.id);
        }
        // The session user is this member, with sex 1.
        UserInfo info = new UserInfo();
        info.setId(me.id);
        info.setSex(1);
        UserSession.getInstance().setUser(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow attaches the fragment and its view before the test goes on.
     */
    private TaLiveNewFragment open(FragmentActivity host) {
        TaLiveNewFragment home = new TaLiveNewFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void theVideoListShowsTheVideoRoomsThatAreLive() {
        LiveApi.Room video;
        synchronized (server.state()) {
            // Two rooms are opened with different second arguments (3 and 5). Only the one opened
            // with 3 is expected in the video list.
            video = LiveApi.of(server.state()).openRoom(server.state().addMember("主播", 2, 1998, "杭州").id, 3, "晚上好");
            LiveApi.of(server.state()).openRoom(server.state().addMember("主持", 2, 1997, "苏州").id, 5, "聊天");
        }
        TaLiveNewFragment home = open(Robolectric.buildActivity(FragmentActivity.class).setup().get());

        // Only the video room that is live.
        assertEquals(Collections.singletonList(video.id), videoRooms(home));
    }

    @Test
    public void theLiveListsComeBackWhenTheActivityIsRecreated() {
        LiveApi.Room video;
        synchronized (server.state()) {
            video = LiveApi.of(server.state()).openRoom(server.state().addMember("主播", 2, 1998, "杭州").id, 3, "晚上好");
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The first load completes before the recreate, so the lists come back after having
        // already been shown.
        videoRooms(open(host.get()));

        // recreate rebuilds the activity, and the fragment manager restores the fragment, so it is
        // found at index 0 rather than added again.
        host.recreate();

        TaLiveNewFragment home = (TaLiveNewFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(Collections.singletonList(video.id), videoRooms(home));
        assertTrue(home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VoiceLiveFragment));

        // A pull to refresh reaches the list that is shown.
        LiveApi.Room later;
        synchronized (server.state()) {
            later = LiveApi.of(server.state()).openRoom(server.state().addMember("晚到", 2, 1999, "南京").id, 3, "刚开播");
        }
        ((com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout) home.requireView().findViewById(R.id.srl_ta_live)).autoRefresh(0);
        waitFor(() -> videoRooms(home).size() == 2);
        assertTrue(videoRooms(home).contains(later.id));
    }

    /** The rooms among the video list's rows (a banner row may come first), once the list has loaded. */
    private static List<Integer> videoRooms(TaLiveNewFragment home) {
        RecyclerView videos = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoLiveFragment).findFirst().get().requireView().findViewById(R.id.rv_video_live);
        // Waits until the adapter has at least one row. On timeout, the rows present are collected
        // anyway.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 0);
        List<Integer> rooms = new ArrayList<>();
        for (LiveRoomListBean.ListBean row : ((VideoLiveAdapter) videos.getAdapter()).getData()) {
            if (row.getId() != 0) {
                rooms.add(row.getId());
            }
        }
        return rooms;
    }

    @Test
    public void anApprovedAnchorGoesLiveFromTheLiveHome() {
        // An application with status 1 and type "1" goes straight into the stub's map, so the
        // go-live check finds it approved.
        LiveApplyApi.AnchorApply apply = new LiveApplyApi.AnchorApply();
        apply.userId = me.id;
        apply.types = "1";
        apply.status = 1;
        LiveApplyApi.of(server.state()).anchorApplies.put(me.id, apply);
        // Granting the permissions keeps the go-live path from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        open(host);

        OnScreen.tap(host.findViewById(R.id.iv_ta_live_start_live));
        // peek waits without consuming the intent, and the get that follows takes it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(StartLiveFaceUnityActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Unlike a plain idle, idleFor moves the looper clock forward 20 ms each round, so
            // delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
