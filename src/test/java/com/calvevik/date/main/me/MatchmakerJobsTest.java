/*
 * Opens three matchmaker activities directly from explicit intents, after checking that the
 * manifest resolves each one. The user is signed in and recorded in the stub server as a level-2
 * matchmaker certified for thirty more days. Under the state's lock, each test adds the data its
 * page needs: on-air periods as start, end and a third value; team members; and gift records from
 * her to a member. It then opens the page, polls until the list or text fills, and checks the
 * values the page derives.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.me.matchmaker.DurationSubsidyActivity;
import com.calvevik.date.main.me.matchmaker.HighLevelMatchMakerFragment;
import com.calvevik.date.main.me.matchmaker.MatchmakerActivity;
import com.calvevik.date.main.me.matchmaker.MyTeamActivity;
import com.calvevik.stubserver.LiveApi;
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

import java.util.Calendar;

/**
 * The matchmaker's pages, each opened from an explicit intent (nothing in the app opens them): her level card, her
 * team and its members' contributions, and her duration subsidy.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerJobsTest {

    /**
     * One minute in milliseconds; the durations and offsets below are built from it.
     */
    private static final long MIN = 60_000L;

    private StubServer server;
    private StubState.User me;
    private MeApi.Matchmaker matchmaker;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "小雨", 2, 1992, "南京");
        synchronized (server.state()) {
            matchmaker = new MeApi.Matchmaker();
            matchmaker.level = 2;
            // Thirty days ahead of the server's clock: 30 × 24 × 60 minutes.
            matchmaker.certifiedUntil = server.state().now() + 30 * 24 * 60 * MIN;
            MeApi.matchmakers(server.state()).put(me.id, matchmaker);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLevelPageShowsHerHoursOnAirAgainstWhatKeepsTheLevel() {
        synchronized (server.state()) {
            long start = server.state().now() - 200 * MIN;
            // One past session of 190 minutes that ended 10 minutes before now; its third value is
            // 0.
            matchmaker.lives.add(new long[]{start, start + 190 * MIN, 0});
        }
        FragmentActivity screen = open(MatchmakerActivity.class, new Intent().putExtra("level", "2"));
        // HighLevelMatchMakerFragment is a child of the fragment tagged MatchMakerFragment, so it
        // is looked up in that fragment's child manager.
        Fragment high = screen.getSupportFragmentManager().findFragmentByTag("MatchMakerFragment").getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof HighLevelMatchMakerFragment).findFirst().get();
        MeJobs.waitFor(() -> ((TextView) high.getView().findViewById(R.id.tv_keep_live_time)).getText().length() > 0);
        TextView hours = high.getView().findViewById(R.id.tv_keep_live_time);

        assertEquals("小雨", OnScreen.read((TextView) high.getView().findViewById(R.id.user_name)));
        // 190 minutes is about 3.17 hours and is shown as 3, against 45 hours for the level.
        assertEquals("3/45小时", OnScreen.read(hours));
    }

    @Test
    public void myTeamListsAMembersContributionAndHerDetailsShowItDayByDay() {
        StubState.User member = server.state().addMember("阿月", 2, 1996, "苏州");
        synchronized (server.state()) {
            matchmaker.team.add(member.id);
            // The team member gets a Matchmaker entry of her own.
            MeApi.matchmakers(server.state()).put(member.id, new MeApi.Matchmaker());
            LiveApi.GiftRecord gift = new LiveApi.GiftRecord();
            gift.fromId = me.id;
            gift.toId = member.id;
            // Coins sent to the member: 5200 now and 1300 two days earlier, 6500 in all.
            gift.coin = 5200;
            gift.time = server.state().now();
            LiveApi.of(server.state()).records.add(gift);
            LiveApi.GiftRecord older = new LiveApi.GiftRecord();
            older.fromId = me.id;
            older.toId = member.id;
            older.coin = 1300;
            older.time = server.state().now() - 2 * 24 * 60 * MIN;
            LiveApi.of(server.state()).records.add(older);
            // A second team member with no gift records.
            matchmaker.team.add(server.state().addMember("阿星", 2, 1998, "杭州").id);
        }
        FragmentActivity screen = open(MyTeamActivity.class, new Intent());
        RecyclerView members = screen.findViewById(R.id.recycle_team_members);
        MeJobs.waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // The member without gifts is listed second.
        assertEquals("阿星", OnScreen.read((TextView) MeJobs.row(members, 1).findViewById(R.id.tv_name)));
        View row = MeJobs.row(members, 0);

        assertEquals("阿月", OnScreen.read((TextView) row.findViewById(R.id.tv_name)));
        // 52.00 equals 6500 coins × 0.8 / 100; the daily rows below fit the same rule, since 5200
        // gives 41.60 and 1300 gives 10.40.
        assertEquals("52.00", OnScreen.read((TextView) row.findViewById(R.id.tv_number)));
        OnScreen.tap(row.findViewById(R.id.tv_detail));
        // The detail tap starts CommActivity, and MeJobs.open builds it from that started intent.
        CommActivity detail = MeJobs.open(shadowOf(screen).getNextStartedActivity());
        RecyclerView days = detail.findViewById(R.id.recycle_income);
        MeJobs.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        // Today's row comes first, labelled with StubState.day of the server's current time.
        assertEquals(StubState.day(server.state().now()), OnScreen.read((TextView) MeJobs.row(days, 0).findViewById(R.id.tv_time)));
        assertEquals("41.60", OnScreen.read((TextView) MeJobs.row(days, 0).findViewById(R.id.tv_income)));
        assertEquals("10.40", OnScreen.read((TextView) MeJobs.row(days, 1).findViewById(R.id.tv_income)));
    }

    @Test
    public void theSubsidyPaysTheStepsHerHoursTodayReached() {
        synchronized (server.state()) {
            // Midnight of the server's current day in the JVM's default time zone; starting one
            // minute later keeps the whole session inside today.
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(server.state().now());
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            long start = midnight.getTimeInMillis() + MIN;
            // 130 minutes on air today, with 65 minutes as the third value.
            matchmaker.lives.add(new long[]{start, start + 130 * MIN, 65 * MIN});
        }
        FragmentActivity screen = open(DurationSubsidyActivity.class, new Intent());
        RecyclerView steps = screen.findViewById(R.id.recycle_duration_subsidy);
        // Polls until three step rows are laid out.
        MeJobs.waitFor(() -> steps.getChildCount() == 3);

        assertEquals("30", OnScreen.read((TextView) screen.findViewById(R.id.tv_up_reward)));
        // The second step shows its receive icon, while the third has it gone.
        OnScreen.shown(steps.getChildAt(1).findViewById(R.id.iv_receive));
        assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.iv_receive).getVisibility());
    }

    /** Opens the page from an explicit intent, as Android starts a declared activity. */
    private static FragmentActivity open(Class<? extends Activity> type, Intent intent) {
        // setClass makes the intent explicit for the given activity class.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // resolveActivity returns null for a class the manifest does not declare, which fails the
        // test with this message.
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }
}
