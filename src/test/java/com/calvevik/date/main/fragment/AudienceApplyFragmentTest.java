/*
 * Tests the host's list of link-mic applications against a stub server holding one open room.
 * Applications are written straight into the server state under its lock. open() hosts the
 * fragment for that room, waits for either rows or the empty view, and then lays the list out. An
 * EventBus subscriber records every MsgEvent, so a row tap can be checked by the event it posts.
 */
package com.calvevik.date.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.AudienceApplyAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

/** The host's list of link-mic applications: first come first, and tapping a row picks that application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AudienceApplyFragmentTest {

    /** Collects the MsgEvents the list posts. */
    public static class Events {
        /**
         * Holds every MsgEvent received, of any type, in the order they arrived.
         */
        public final List<MsgEvent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(MsgEvent event) {
            got.add(event);
        }
    }

    private StubServer server;
    private StubState state;
    private LiveApi.Room room;
    /**
     * Registered in setUp and unregistered in tearDown, so no instance keeps receiving events
     * after its test.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        StubState.User anchor = state.addMember("主播", 2, 1998, "杭州");
        synchronized (state) {
            PreferenceStore.putString("access_token", state.login(anchor));
            // The room's id is later handed to the fragment, and both applications are made
            // against it.
            room = LiveApi.of(state).openRoom(anchor.id, 1, "相亲");
        }
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    /**
     * Waits up to 5 s for the first load to leave rows or show the empty view. It then measures
     * and lays out the list at 1080×1920 so the RecyclerView creates row views, which
     * findViewByPosition needs.
     */
    private AudienceApplyFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AudienceApplyFragment fragment = new AudienceApplyFragment(room.id);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.rv_audience_apply);
        View empty = root.findViewById(R.id.fl_no_member);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && ((AudienceApplyAdapter) list.getAdapter()).getData().isEmpty()
                && empty.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return fragment;
    }

    @Test
    public void applicationsAreListedInOrderAndTappingOnePicksIt() {
        StubState.User first = state.addMember("先来", 1, 1996, "北京");
        StubState.User second = state.addMember("后到", 2, 1999, "上海");
        LiveApplyApi.MicApply a1;
        LiveApplyApi.MicApply a2;
        synchronized (state) {
            // Both applications are stamped with state.now(), and the list must still put a1
            // first.
            a1 = LiveApplyApi.of(state).applyMic(room.id, first.id, state.now());
            a2 = LiveApplyApi.of(state).applyMic(room.id, second.id, state.now());
        }

        AudienceApplyFragment fragment = open();

        RecyclerView list = fragment.getView().findViewById(R.id.rv_audience_apply);
        AudienceApplyAdapter adapter = (AudienceApplyAdapter) list.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertEquals(a1.id, adapter.getData().get(0).getId());
        assertEquals("后到", adapter.getData().get(1).getName());

        // The row view exists only because open() laid the list out.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertNotNull(row);
        row.findViewById(R.id.tv_user_info_common_status).performClick();
        MsgEvent picked = null;
        // Other event types may be posted too, so the loop keeps the last event of type 2.
        for (MsgEvent e : events.got) {
            if (e.getType() == 2) {
                picked = e;
            }
        }
        assertNotNull(picked);
        // A tap on row 1 must pick the second application, identified by its id.
        assertEquals(a2.id, picked.getAid());
    }

    @Test
    public void noApplicationsShowsTheEmptyView() {
        AudienceApplyFragment fragment = open();

        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fl_no_member).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rv_audience_apply).getVisibility());
        // The first load, started while the view is set up, shows the loading dialog and closes it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
