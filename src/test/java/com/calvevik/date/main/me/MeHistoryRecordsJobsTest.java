/*
 * Checks pages reached from the Me history and account screens against the StubServer. It covers
 * the who-likes-me list and its tab badge, the visitor tab's VIP gate, consumption records limited
 * to the current month, and a nickname edit saved to the server. Data is seeded into server state
 * before each page opens, and each page is started through CommActivity's start methods from a
 * host activity. Two helpers find a child fragment by class and collect every text shown on a
 * list's rows.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.main.me.bean.MeHistoryRecord;
import com.calvevik.date.main.me.history.LikeFragment;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Who likes me, consumption records by month and saving an edited profile, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeHistoryRecordsJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1994, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whoLikesMeListsTheUsersWhoLikedMe() {
        StubState.User fan = server.state().addMember("晚晴", 2, 1998, "北京");
        StubState.User other = server.state().addMember("小雨", 2, 1996, "上海");
        for (StubState.User u : new StubState.User[]{fan, other}) {
            // The outer key is the liker's id and the inner map takes the liked member's id with
            // the time, so both new members like the signed-in member.
            MeApi.state(server.state()).likes.computeIfAbsent(u.id, k -> new LinkedHashMap<>())
                    .put(me.id, server.state().now());
        }

        // The history page is opened on tab 0.
        CommActivity activity = MeJobs.openVia(host -> CommActivity.startMeHistory(host, 0));
        Fragment likes = child(MeJobs.page(activity), LikeFragment.class);
        RecyclerView list = likes.getView().findViewById(R.id.frag_content_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Three items means a header row and the two likers.
        MeJobs.waitFor(() -> adapter.getData().size() == 3);

        // Row 0 is a header TextView carrying the liker count of 2.
        assertEquals("2人喜欢我", MeJobs.read((TextView) MeJobs.row(list, 0)));
        java.util.Set<String> ids = new java.util.HashSet<>();
        // Rows 1 and 2 are gathered into a set, so the order of the likers is not checked.
        for (int i = 1; i < 3; i++) {
            MeJobs.row(list, i);
            ids.add(((MeHistoryRecord) adapter.getData().get(i)).userId);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(fan.id, other.id)), ids);
    }

    @Test
    public void theLikesTabBadgeCountsWhoLikesMe() {
        StubState.User fan = server.state().addMember("晚晴", 2, 1998, "北京");
        MeApi.state(server.state()).likes.computeIfAbsent(fan.id, k -> new LinkedHashMap<>()).put(me.id, server.state().now());

        // The page opens on tab 1, yet the badge on tab 0 is expected, so the count loads without
        // that tab being visited.
        CommActivity activity = MeJobs.openVia(host -> CommActivity.startMeHistory(host, 1));
        TabLayout.Tab likes = ((TabLayout) activity.findViewById(R.id.frag_tab_layout)).getTabAt(0);
        MeJobs.waitFor(() -> likes.getBadge() != null);

        OnScreen.shown(likes.view);
        // One liker gives a badge number of 1.
        assertEquals(1, likes.getBadge().getNumber());
    }

    @Test
    public void visitorsAreGatedForAManWithoutVipAndTheTipLeadsToVip() {
        CommActivity activity = MeJobs.openVia(host -> CommActivity.startMeHistory(host, 1));
        // The member signed in by setUp taps the unlock tip, which must start the page with
        // page_index 55.
        MeJobs.tap(activity, R.id.frag_me_history_unlock_visited_tv);
        assertEquals(55, shadowOf(activity).getNextStartedActivity().getIntExtra("page_index", -1));
    }

    @Test
    public void consumptionRecordsShowThisMonthOnly() {
        MeApi.MeState state = MeApi.state(server.state());
        long now = server.state().now();
        state.profile(me.id).records.add(state.record("会员每日领取", 20, 1, 0, now));
        state.profile(me.id).records.add(state.record("送礼物：玫瑰", 30, 0, 2, now - 1000));
        // This record is 40 × 86,400,000 ms, or 40 days, before now, which always falls in an
        // earlier month. The other two are stamped now and one second before.
        state.profile(me.id).records.add(state.record("上月充值", 600, 1, 0, now - 40L * 86400000L));

        CommActivity activity = MeJobs.openVia(CommActivity::startConsumerRecords);
        RecyclerView list = activity.findViewById(R.id.frag_consumer_records_rv);
        // The wait needs at least three items before the rows are read.
        MeJobs.waitFor(() -> list.getAdapter().getItemCount() >= 3);

        List<String> shown = shown(list);
        assertTrue(shown.contains("会员每日领取"));
        // The 40-day-old record must not appear among the row texts.
        assertFalse(shown.contains("上月充值"));
    }

    @Test
    public void anEditedNicknameIsSavedOnTheServer() {
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        // The page is cast to BaseLazyFragment to reach its top bar's right text, which is tapped
        // to save.
        BaseLazyFragment page = (BaseLazyFragment) MeJobs.page(activity);
        MeJobs.enterNickname(activity, "阿杰的新名字");

        MeJobs.tap(page.getTopBarRightText());

        // The nickname field of the user object from setUp is polled until it holds the new name.
        MeJobs.waitFor(() -> "阿杰的新名字".equals(me.nickname));
        assertEquals("阿杰的新名字", me.nickname);
    }

    /**
     * Returns the first child fragment of exactly that class, not a subclass, whose view has been
     * created. It throws an AssertionError when there is none.
     */
    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of every row of the list, each row laid out on the screen. */
    private static List<String> shown(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.addAll(texts(MeJobs.row(list, i)));
        }
        return out;
    }

    /**
     * Depth-first: a TextView gives its own text, a ViewGroup gives its children's texts in order,
     * and any other view gives nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
