package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.pastClickGuard;
import static com.calvevik.date.main.live.LiveJobs.shown;
import static com.calvevik.date.main.live.LiveJobs.tap;
import static com.calvevik.date.main.live.LiveJobs.tapInDialog;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.dialog.PersonalLiveInviteAnswerListDialog;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.view.AudienceLinkMicPanel;
import com.calvevik.date.main.live.view.PersonalLiveBottomController;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Link mic in a video live (job 13): apply, accept, withdraw, take off with a reason; PK by invitation (job 16). */
@RunWith(RobolectricTestRunner.class)
public class LinkMicJobsTest {

    private StubServer server;
    private StubState state;
    private StubState.User anchor;
    private StubState.User fan;
    private LiveApi.Room room;
    private LiveApplyApi.ApplyState applies;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        anchor = state.addMember("主播", 2, 1998, "杭州");
        fan = state.addMember("观众", 1, 1995, "上海");
        synchronized (state) {
            room = LiveApi.of(state).openRoom(anchor.id, 3, "晚上好");
            room.members.add(anchor.id);
            applies = LiveApplyApi.of(state);
        }
        LiveJobs.resetClickGuard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
        server.stop();
    }

    private String signIn(StubState.User user) {
        String token = LiveJobs.signIn(server, user);
        LiveJobs.signInIm(user);
        return token;
    }

    /** Signs the user in (app and IM), enters the room as the app does and opens the room screen. */
    private LiveRoomListActivity enterAs(StubState.User user) {
        return LiveJobs.enter(signIn(user), room, user.id.equals(anchor.id));
    }

    /** The fan enters the room and applies from the call icon; returns once the app has the server's answer (its toast). */
    private LiveRoomListActivity applyAsTheFan() {
        LiveRoomListActivity activity = enterAs(fan);
        waitFor(() -> activity.findViewById(R.id.iv_live_bottom_call) != null);
        tap(activity.findViewById(R.id.iv_live_bottom_call));
        tap(shown(activity, "PersonalLiveApplySeatDialog").getView().findViewById(R.id.tv_apply_unapply_seat));
        // The app knows it applied once the server's answer came (its toast says so).
        waitFor(() -> activity.getString(R.string.already_apply).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(applies.micApplies.isEmpty());
        return activity;
    }

    @Test
    public void aViewerAppliesForLinkMicFromTheCallIcon() {
        applyAsTheFan();

        LiveApplyApi.MicApply apply = applies.micApplies.values().iterator().next();
        assertEquals(room.id, apply.roomId);
        assertEquals(fan.id, apply.userId);
    }

    /**
     * The video room's own layout in an activity, the user signed in. (The anchor's video room itself cannot be
     * opened here: its loading background loops forever in Robolectric while no video arrives.)
     */
    private View roomLayout(StubState.User user) {
        signIn(user);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_personal_live_layout, null);
        activity.setContentView(root);
        return root;
    }

    /** The link-mic panel as the video room builds it (the room passes is_super as the room type). */
    private static AudienceLinkMicPanel panel(View root, boolean anchor, String isSuper, LiveApi.Room room) {
        return new AudienceLinkMicPanel(root.getContext(), root, root.findViewById(R.id.personal_live_layout_clear), anchor,
                "", 0L, isSuper, room.id, room.id, String.valueOf(room.chatRoomId), null, null);
    }

    @Test
    public void aLinkedGuestSwitchesTheirSeatBetweenVideoAndVoice() {
        LiveRoomListActivity activity = applyAsTheFan();
        LiveApplyApi.MicApply apply = applies.micApplies.values().iterator().next();

        // The anchor accepts on their phone; the room is told the guest's seat and the guest's bar turns to the call.
        java.util.Map<String, String> accept = new java.util.HashMap<>();
        synchronized (state) {
            accept.put("access_token", state.login(anchor));
        }
        accept.put("aid", String.valueOf(apply.id));
        server.router().dispatch(new com.calvevik.stubserver.ApiCall("POST", com.calvevik.date.http.ApiUrls.roomV1UpperWheatPath,
                accept, new java.util.HashMap<>()), state);
        waitFor(() -> activity.findViewById(R.id.iv_live_bottom_recharge).getVisibility() == View.VISIBLE);
        String seat = room.id + ":" + fan.id;
        int applied = applies.seatTypes.get(seat);

        tap(activity.findViewById(R.id.iv_live_bottom_call));
        tapInDialog(R.id.tv_personal_seat_management_video_voice_convert);
        waitFor(() -> applies.seatTypes.get(seat) != applied);

        assertEquals(1 - applied, (int) applies.seatTypes.get(seat));
    }

    @Test
    public void theAnchorAcceptsAnApplicationPickedFromTheList() {
        LiveApplyApi.MicApply apply;
        synchronized (state) {
            room.members.add(fan.id);
            apply = applies.applyMic(room.id, fan.id, state.now());
        }

        // What the anchor's room does when a row of the application list is picked (MsgEvent type 2).
        panel(roomLayout(anchor), true, "0", room).onCallStateChanged(apply.id);
        waitFor(() -> applies.linkedIn(room.id).contains(fan.id));

        assertTrue(applies.linkedIn(room.id).contains(fan.id));
        assertNull(applies.micApplies.get(apply.id));
    }

    @Test
    public void aViewerWithdrawsTheirApplication() {
        LiveRoomListActivity activity = applyAsTheFan();

        // The same button now withdraws.
        tap(activity.findViewById(R.id.iv_live_bottom_call));
        waitFor(() -> shown(activity, "PersonalLiveApplySeatDialog") != null);
        tap(shown(activity, "PersonalLiveApplySeatDialog").getView().findViewById(R.id.tv_apply_unapply_seat));
        waitFor(applies.micApplies::isEmpty);

        assertTrue(applies.micApplies.isEmpty());
    }

    @Test
    public void aManagerTakesALinkedGuestOffWithAReason() {
        StubState.User manager = state.addMember("房管", 1, 1990, "北京");
        synchronized (state) {
            room.managers.add(manager.id);
            applies.linkedIn(room.id).add(fan.id);
        }
        // The room learns who is linked (LiveTopBar loads the guest's details when the link starts).
        UserDetailBean linked = new UserDetailBean();
        linked.setId(fan.id);
        LiveLinkMicData.getInstance().clearLiveLinkMicData();
        LiveLinkMicData.getInstance().addLinkMicData(linked);
        // Not the anchor, not linked, super flag "1": the close button on the guest's picture asks for a reason.
        View root = roomLayout(manager);
        // The room shows the guest's picture once the link starts.
        panel(root, false, "1", room).setPreviewVisible(false);

        tap(root.findViewById(R.id.iv_audience_close_video));
        tapInDialog(R.id.btn_confirm);
        // The server takes the guest off, then records the reason: wait for the last of the two.
        waitFor(() -> {
            synchronized (state) {
                return applies.takenDown.containsKey(room.id + ":" + fan.id);
            }
        });

        assertFalse(applies.linkedIn(room.id).contains(fan.id));
        assertEquals("1", applies.takenDown.get(room.id + ":" + fan.id));
    }

    @Test
    public void theAnchorAcceptsAPkInvitationAndThePkStarts() {
        StubState.User other = state.addMember("对手", 2, 1997, "苏州");
        LiveApi.Room otherRoom;
        synchronized (state) {
            otherRoom = LiveApi.of(state).openRoom(other.id, 3, "来PK");
            LiveApplyApi.PkInvite invite = new LiveApplyApi.PkInvite();
            invite.rid = otherRoom.id;
            invite.invitedRid = room.id;
            applies.pkInvites.put(invite.id = 1, invite);
        }
        View root = anchorsBottomBar();
        FragmentActivity activity = (FragmentActivity) root.getContext();

        tap(root.findViewById(R.id.iv_live_bottom_pk));
        tapInDialog(R.id.rl_personal_live_create_pk_invitation);
        RecyclerView rows = shown(activity, "PersonalLivePKInvitationListDialog").getView().findViewById(R.id.rv_pk_invitation_list);
        waitFor(() -> rows.getAdapter() != null && !((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty()
                && rows.getChildCount() > 0);
        assertEquals("接受", LiveJobs.read(rows.getChildAt(0).findViewById(R.id.tv_pk_invitation_operate)));
        pastClickGuard();
        tap(rows.getChildAt(0).findViewById(R.id.tv_pk_invitation_operate));
        // The server makes the PK, then drops the invitation: both are waited for.
        waitFor(() -> !LiveApi.of(state).pks.isEmpty() && applies.pkInvites.isEmpty());

        LiveApi.Pk pk = LiveApi.of(state).pks.values().iterator().next();
        assertEquals(room.id, pk.roomA);
        assertEquals(otherRoom.id, pk.roomB);
        assertTrue(applies.pkInvites.isEmpty());
    }

    @Test
    public void theAnchorInvitesALiveAnchorTheyFollowToAPk() {
        StubState.User other = state.addMember("对手", 2, 1997, "苏州");
        LiveApi.Room otherRoom;
        synchronized (state) {
            otherRoom = LiveApi.of(state).openRoom(other.id, 3, "来PK");
            com.calvevik.stubserver.MeApi.state(state).follows.computeIfAbsent(anchor.id, k -> new java.util.LinkedHashSet<>()).add(other.id);
        }
        View root = anchorsBottomBar();
        FragmentActivity activity = (FragmentActivity) root.getContext();

        tap(root.findViewById(R.id.iv_live_bottom_pk));
        tapInDialog(R.id.rl_personal_live_create_pk_reward_pk);
        pastClickGuard();
        tapInDialog(R.id.iv_personal_live_reward_pk_invite_friends);
        RecyclerView rows = shown(activity, "PersonalLivePKInviteFriendsDialog").getView().findViewById(R.id.rv_pk_invite_friends_list);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals("对手", LiveJobs.read(rows.getChildAt(0).findViewById(R.id.tv_pk_invite_friends_name)));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        pastClickGuard();
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, rows, 0);
        waitFor(() -> !applies.pkInvites.isEmpty());

        LiveApplyApi.PkInvite invite = applies.pkInvites.values().iterator().next();
        assertEquals(room.id, invite.rid);
        assertEquals(otherRoom.id, invite.invitedRid);
    }

    /** The PK invite list opened for the anchor's room lists the live anchors they follow and invites one from that room. */
    @Test
    public void theInviteListServesTheRoomItWasOpenedFor() {
        StubState.User other = state.addMember("对手", 2, 1997, "苏州");
        LiveApi.Room otherRoom;
        synchronized (state) {
            otherRoom = LiveApi.of(state).openRoom(other.id, 3, "来PK");
            com.calvevik.stubserver.MeApi.state(state).follows.computeIfAbsent(anchor.id, k -> new java.util.LinkedHashSet<>()).add(other.id);
        }
        signIn(anchor);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PersonalLiveInviteAnswerListDialog(room.id).show(activity.getSupportFragmentManager(), "PersonalLiveInviteAnswerListDialog");
        RecyclerView rows = shown(activity, "PersonalLiveInviteAnswerListDialog").getView().findViewById(R.id.rv_invite_answer_list);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals("对手", LiveJobs.read(rows.getChildAt(0).findViewById(R.id.tv_invite_answer_name)));
        tap(rows.getChildAt(0).findViewById(R.id.tv_invite_answer_invite_or_cancel));
        waitFor(() -> !applies.pkInvites.isEmpty());

        LiveApplyApi.PkInvite invite = applies.pkInvites.values().iterator().next();
        assertEquals(room.id, invite.rid);
        assertEquals(otherRoom.id, invite.invitedRid);
    }

    @Test
    public void aRandomPkMatchPairsTheAnchorWithARoomWaitingForOne() {
        StubState.User other = state.addMember("对手", 2, 1997, "苏州");
        LiveApi.Room otherRoom;
        synchronized (state) {
            otherRoom = LiveApi.of(state).openRoom(other.id, 3, "来PK");
            LiveApi.of(state).pkMatching.add(otherRoom.id);
        }
        View root = anchorsBottomBar();
        FragmentActivity activity = (FragmentActivity) root.getContext();

        tap(root.findViewById(R.id.iv_live_bottom_pk));
        tapInDialog(R.id.rl_personal_live_create_pk_reward_pk);
        tapInDialog(R.id.iv_personal_live_reward_pk_random_match);
        waitFor(() -> !LiveApi.of(state).pks.isEmpty());
        // The matching sheet asks for the result every 5 s and shows the pair once it comes.
        android.app.Dialog matching = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        OnScreen.shown(matching.findViewById(R.id.iv_personal_live_reward_pk_random_matching_avatar));
        assertEquals("取消匹配", LiveJobs.read(matching.findViewById(R.id.tv_personal_live_reward_pk_random_match_cancel)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        View waiting = matching.findViewById(R.id.rl_personal_live_reward_pk_random_match_matching);
        waitFor(() -> waiting.getVisibility() == View.GONE);
        OnScreen.shown(matching.findViewById(R.id.iv_personal_live_reward_pk_random_result_other_avatar));

        LiveApi.Pk pk = LiveApi.of(state).pks.values().iterator().next();
        assertEquals(otherRoom.id, pk.roomA);
        assertEquals(room.id, pk.roomB);
        assertTrue(LiveApi.of(state).pkMatching.isEmpty());
        assertEquals(View.GONE, waiting.getVisibility());
    }

    @Test
    public void theFloatingButtonOfAHiddenRandomMatchBringsTheMatchingSheetBack() {
        LiveRoomListActivity activity = enterAs(anchor);
        waitFor(() -> activity.findViewById(R.id.iv_live_bottom_pk) != null);
        tap(activity.findViewById(R.id.iv_live_bottom_pk));
        tapInDialog(R.id.rl_personal_live_create_pk_reward_pk);
        tapInDialog(R.id.iv_personal_live_reward_pk_random_match);
        waitFor(() -> LiveApi.of(state).pkMatching.contains(room.id));
        tapInDialog(R.id.tv_personal_live_reward_pk_random_match_hide);
        View matching = LiveJobs.inDialog(R.id.rl_personal_live_reward_pk_random_match_matching);
        assertNull(matching);

        // The room floats a button for the hidden match; its tap shows the same sheet again, the match still on.
        tap(activity.findViewById(R.id.attach_random_match));
        OnScreen.shown(LiveJobs.inDialog(R.id.rl_personal_live_reward_pk_random_match_matching));
        assertTrue(LiveApi.of(state).pkMatching.contains(room.id));
    }

    /** The anchor's room with its bottom bar as the video room builds it. */
    private View anchorsBottomBar() {
        View root = roomLayout(anchor);
        new PersonalLiveBottomController((FragmentActivity) root.getContext(), root,
                root.findViewById(R.id.personal_live_layout_clear), String.valueOf(room.chatRoomId), true, "0", room.id,
                Integer.parseInt(anchor.id), anchor.id, 0L, 0, 0, "主播", null, null);
        return root;
    }
}
