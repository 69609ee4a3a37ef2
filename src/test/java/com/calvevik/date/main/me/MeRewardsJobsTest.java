/*
 * Checks the invitee-reward page, the chat-up card page and the welfare team and draw pages. Each
 * test seeds the stub server's state, starts the page the way the app does, and waits until the
 * views show the seeded figures. setUp adds two members, keeps the MeApi view of the state in a
 * field and signs in as the first one. Every test therefore acts as that member, with the second
 * as invitee, team owner or card source. startedFrom turns a static start method into a live
 * activity by catching the intent it fires from a bare host.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.me.connection.MyConnectionActivity;
import com.calvevik.date.main.me.welfare.WelfareActivity;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** My connections (invitees and their rewards), chat-up cards and the welfare team-up, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeRewardsJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User friend;
    /**
     * The MeApi view of the server state is looked up once in setUp and shared by the tests that
     * seed incomes, cards, teams and draws.
     */
    private MeApi.MeState state;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        friend = server.state().addMember("小雨", 2, 1996, "上海");
        state = MeApi.state(server.state());
        MeJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectionsShowMyInviteesAndTodaysReward() {
        StubState.User another = server.state().addMember("小美", 2, 1997, "杭州");
        friend.invitedBy = me.id;
        another.invitedBy = me.id;
        // The income is stamped with the server's current time, and the page then shows it as
        // today's reward of 8.
        state.addIncome(me.id, "link", 8, "人脉奖励", friend, server.state().now());
        FragmentActivity page = startedFrom(host -> MyConnectionActivity.start(host));
        TextView count = page.findViewById(R.id.tv_connection_count);
        // The count uses full-width parentheses, so the expected text must match them character
        // for character.
        MeJobs.waitFor(() -> "我的人脉（2）".contentEquals(count.getText()));

        assertEquals("我的人脉（2）", MeJobs.read(count));
        assertEquals("8", MeJobs.read((TextView) page.findViewById(R.id.tv_connection_today)));
        RecyclerView list = page.findViewById(R.id.recycle_my_connection);
        // Names go into a set because the test does not fix the order of the two invitee rows.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(MeJobs.read((TextView) MeJobs.row(list, i).findViewById(R.id.tv_item_connection_name)));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("小雨", "小美")), names);
    }

    @Test
    public void whenMyInviteeListFailsThePageStillShowsTodaysReward() {
        friend.invitedBy = me.id;
        state.addIncome(me.id, "link", 8, "人脉奖励", friend, server.state().now());
        AtomicBoolean asked = new AtomicBoolean();
        // Only the invitee-list request is made to fail with a 500; the flag records that the page
        // really sent it before the assertion runs.
        server.router().on(ApiUrls.linkDetailV1Path, (c, s) -> {
            asked.set(true);
            return ApiReply.error(500, "服务器繁忙");
        });
        FragmentActivity page = startedFrom(host -> MyConnectionActivity.start(host));
        MeJobs.waitFor(asked::get);

        // Today's reward still reads 8, so that figure does not depend on the failed list.
        assertEquals("8", MeJobs.read((TextView) page.findViewById(R.id.tv_connection_today)));
    }

    @Test
    public void theRewardDetailListsEachRewardFromMyInvitees() {
        friend.invitedBy = me.id;
        state.addIncome(me.id, "link", 8, "人脉奖励", friend, server.state().now());
        FragmentActivity page = startedFrom(host -> MyConnectionActivity.start(host));
        // The tap waits until today's reward is shown, so the page has its data before the detail
        // opens.
        MeJobs.waitFor(() -> "8".contentEquals(((TextView) page.findViewById(R.id.tv_connection_today)).getText()));
        MeJobs.tap(page, R.id.ll_connection);
        CommActivity detail = MeJobs.open(shadowOf(page).getNextStartedActivity());
        RecyclerView rows = detail.findViewById(R.id.recycle_connection_detail);

        assertEquals("8", MeJobs.read((TextView) MeJobs.row(rows, 0).findViewById(R.id.tv_item_connection_detail_water)));
    }

    @Test
    public void chatUpCardsShowWhatIsLeft() {
        state.addChatCards(me.id, 3, "邀请好友", friend.nickname, server.state().now());
        CommActivity page = MeJobs.open(MeJobs.page(46));
        TextView number = page.findViewById(R.id.tv_chat_up_card_number);
        // The expected text comes from the app's own format string with 3, so the check follows
        // the resource wording.
        String three = page.getString(R.string.chat_up_card_residue_number, 3);
        MeJobs.waitFor(() -> three.contentEquals(number.getText()));
        assertEquals(three, MeJobs.read(number));
    }

    @Test
    public void joiningAFriendsTeamTakesASeat() {
        MeApi.MeState.Team team = state.openTeam(friend.id);
        FragmentActivity page = startedFrom(host -> WelfareActivity.start(host, team.id, 3));
        // The submit view may not exist until the team page has loaded, so the null check guards
        // the isEnabled call.
        MeJobs.waitFor(() -> page.findViewById(R.id.frag_team_submit_tv) != null && page.findViewById(R.id.frag_team_submit_tv).isEnabled());
        MeJobs.tap(page.findViewById(R.id.frag_team_submit_tv));
        MeJobs.waitFor(() -> team.members.size() == 2);

        // The owner who opened the team comes first and the joiner is appended after it.
        assertEquals(java.util.Arrays.asList(friend.id, me.id), team.members);
    }

    @Test
    public void aDrawFromTheWelfareCardsGivesItsPrize() {
        state.profile(me.id).drawTimes = 1;
        FragmentActivity page = startedFrom(host -> WelfareActivity.start(host, "", 1));
        MeJobs.waitFor(() -> page.findViewById(R.id.frag_draw_card_remaining_times_tv) != null
                && "剩余抽卡次数：1".contentEquals(((TextView) page.findViewById(R.id.frag_draw_card_remaining_times_tv)).getText()));
        RecyclerView cards = page.findViewById(R.id.frag_draw_card_rv);
        MeJobs.tap(MeJobs.row(cards, 4));
        MeJobs.waitFor(() -> me.coin == 20);

        assertEquals(20, me.coin);                              // the first prize: 20 flowers
        // The single draw set in the profile is used up by the tap.
        assertEquals(0, state.profile(me.id).drawTimes);
    }

    /** Runs a starter from a plain activity and builds the activity it starts. */
    private static FragmentActivity startedFrom(java.util.function.Consumer<FragmentActivity> starter) {
        // The host only records the intent it would start; Robolectric does not launch the target,
        // so the target is built by hand below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(host);
        // If the starter fired no intent, this is null and the next line throws a
        // NullPointerException.
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        try {
            // asSubclass throws a ClassCastException when the target is not a FragmentActivity,
            // which fails the test at that point.
            Class<? extends FragmentActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes an AssertionError, so the test fails
            // without declaring the checked exception.
            throw new AssertionError(e);
        }
    }
}
