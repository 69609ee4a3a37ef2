/*
 * Exercises the type-3 video room as its audience sees it, against a stub server. Each test enters
 * through LiveJobs.enter and waits for the anchor's loading cover to go. It then acts with taps,
 * raw touch events or another member's RTM client, and checks the screen or the server state.
 * Setup resets the click guard before anything taps, signs the viewer in by token and gives the
 * session a bare profile of sex 1. It also signs the viewer in to IM so the chat room can be
 * entered, and restarts the live SDK. label and coverGone walk the view tree depth first.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.view.PersonalLiveLoadBgView;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import io.agora.rtm.RtmClient;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** The personal (one-anchor) video room as the audience sees it: chat (job 10), audience view (job 9), follow (job 21). */
@RunWith(RobolectricTestRunner.class)
public class PersonalRoomJobsTest {

    private StubServer server;
    private String token;
    private StubState.User viewer;
    private StubState.User anchor;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        // Done first: the guard's static last-click time may come from an earlier test's clock.
        LiveJobs.resetClickGuard();
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        anchor = s.addMember("主播", 2, 1998, "杭州");
        viewer = s.addMember("观众", 1, 1995, "上海");
        token = LiveJobs.signInToken(server, viewer);
        room = LiveJobs.openRoom(server, anchor, 3, "晚上好");
        UserInfo info = new UserInfo();
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        LiveJobs.signInIm(viewer);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Enters the room as the app does and opens the room screen; waits until the anchor's video took the loading cover away. */
    private LiveRoomListActivity enter() {
        LiveRoomListActivity activity = LiveJobs.enter(token, room, false);
        // Returns when coverGone sees a hidden cover, or after waitFor's 10 s bound.
        waitFor(() -> coverGone(activity.getWindow().getDecorView()));
        return activity;
    }

    /** Whether a TextView under the view shows the text. */
    static boolean shows(View v, String text) {
        return label(v, text) != null;
    }

    /** The shown TextView under the view whose text holds the text (null if none). */
    static TextView label(View v, String text) {
        // Only a shown label counts, and its text need only contain the text, so a row reading
        // "name: text" matches "text".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first in child order; the first match is returned.
                TextView found = label(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the anchor's loading cover (it pulses until the anchor's video shows) is gone. */
    static boolean coverGone(View v) {
        // A cover that is found but not GONE gives false for that branch only; the walk goes on,
        // and any gone cover elsewhere makes the whole result true. A tree with no cover gives
        // false.
        if (v instanceof PersonalLiveLoadBgView) {
            return v.getVisibility() == View.GONE;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (coverGone(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void say(LiveRoomListActivity activity, String text) {
        // LiveJobs.tap idles 600 ms before tapping, past the 500 ms guard.
        LiveJobs.tap(activity.findViewById(R.id.tv_live_bottom_say_something));
        // A second tap within the double-tap guard is ignored, as a person types between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The input must show on the screen by now, after the say-something tap opened it.
        OnScreen.shown((EditText) activity.findViewById(R.id.et_live_bottom_input)).setText(text);
        // Tapped without a further wait, since the second of looper time just idled already covers
        // the guard.
        OnScreen.tap(activity.findViewById(R.id.tv_live_bottom_msg_send));
    }

    @Test
    public void chatTextSentInTheRoomShowsInTheChatList() {
        LiveRoomListActivity activity = enter();
        say(activity, "主播晚上好");
        View chat = activity.findViewById(R.id.rv_live_chat_room);
        waitFor(() -> shows(chat, "主播晚上好"));

        // The row names the sender by their profile (NIM knows the app server's users).
        assertTrue(LiveJobs.read(label(chat, "主播晚上好")).contains(viewer.nickname + ": 主播晚上好"));
        // Sending clears the input.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_live_bottom_input)).getText().toString());
    }

    @Test
    public void blankChatTextIsNotSent() {
        LiveRoomListActivity activity = enter();
        RecyclerView chat = activity.findViewById(R.id.rv_live_chat_room);
        // Rows already in the list, such as any added on entering, are counted first, so only new
        // rows would change the number.
        int rows = chat.getAdapter().getItemCount();
        say(activity, "   ");
        // No row is expected, so this wait normally runs to its 10 s bound, giving a wrongly sent
        // row time to show.
        waitFor(() -> chat.getAdapter().getItemCount() > rows);

        assertEquals(rows, chat.getAdapter().getItemCount());
        // A blank send leaves the send button clickable.
        assertTrue(activity.findViewById(R.id.tv_live_bottom_msg_send).isClickable());
    }

    @Test
    public void theOnlineCountFollowsTheMembersWhenSomeoneJoins() throws Exception {
        LiveRoomListActivity activity = enter();
        StubState.User other = server.state().addMember("路人", 1, 1990, "北京");
        synchronized (server.state()) {
            // Put on the server's member list before the RTM join, so whatever the screen reloads
            // then already includes him; 2 is him plus the entered viewer.
            room.members.add(other.id);
        }
        // Another viewer's app joins the room's RTM channel.
        RtmClient client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "test-app-id", null);
        client.login("rtm", other.id, null);
        // Joins the room's channel by the room's channel name, the join the screen hears.
        client.createChannel(room.channelName, null).join(null);
        TextView count = activity.findViewById(R.id.tv_live_top_members_count);
        waitFor(() -> "2".contentEquals(count.getText()));
        // Released only after the wait, so the client stays in the channel while the count is
        // read.
        client.release();

        assertEquals("2", LiveJobs.read(count));
    }

    @Test
    public void theAnchorsCardOffersAFollowerToSendAMessage() {
        synchronized (server.state()) {
            // The follow is stored on the server before entering, so the anchor's card loads with
            // it.
            MeApi.state(server.state()).follows.computeIfAbsent(viewer.id, k -> new java.util.LinkedHashSet<>()).add(anchor.id);
        }
        LiveRoomListActivity activity = enter();
        LiveJobs.tap(activity.findViewById(R.id.iv_live_top_anchor_avatar));
        // For a follower, the same label that offers to follow reads as send message.
        String message = activity.getString(R.string.send_message);
        waitFor(() -> LiveJobs.inDialog(R.id.tv_other_user_info_attention) != null
                && message.contentEquals(((TextView) LiveJobs.inDialog(R.id.tv_other_user_info_attention)).getText()));

        assertEquals(message, LiveJobs.read((TextView) LiveJobs.inDialog(R.id.tv_other_user_info_attention)));
    }

    @Test
    public void swipingRightClearsTheScreenAndLeftBringsItBack() {
        LiveRoomListActivity activity = enter();
        View layer = activity.findViewById(R.id.personal_live_layout_clear);
        View bottom = activity.findViewById(R.id.constra_live_bottom_option);
        // Right from x 20 to 300 slides the bottom bar off to the right; going back from 300 to 20
        // returns its translation to 0.
        swipe(layer, 20, 300);
        assertTrue(bottom.getTranslationX() > 0);
        swipe(layer, 300, 20);
        assertEquals(0f, bottom.getTranslationX(), 0f);
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN, two MOVEs (halfway, then the end) and UP, 50 ms apart; y moves only 4 px, so the
        // gesture reads as horizontal.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 400, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 402, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, toX, 404, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, toX, 404, 0));
    }

    @Test
    public void theAnchorsDetailsLoadWhenTheirVideoJoinsAndTheViewerFollowsThem() {
        LiveRoomListActivity activity = enter();
        TextView name = activity.findViewById(R.id.tv_live_top_anchor_name);
        // The name fills in once the anchor's details have loaded.
        waitFor(() -> "主播".contentEquals(name.getText()));
        // tapAt taps the point where the label shows, so a view drawn over it would take the tap
        // instead.
        LiveJobs.tapAt(activity.findViewById(R.id.tv_live_top_group_status));
        waitFor(() -> MeApi.state(server.state()).follows
                .getOrDefault(viewer.id, Collections.emptySet()).contains(anchor.id));

        assertEquals("主播", LiveJobs.read(name));
        assertTrue(MeApi.state(server.state()).follows.get(viewer.id).contains(anchor.id));
    }
}
