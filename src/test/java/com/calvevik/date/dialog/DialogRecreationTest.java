package com.calvevik.date.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A dialog that is open while its activity is re-created (rotation, process restore) comes back
 * with the values it was opened with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DialogRecreationTest {

    private StubServer server;
    /** The "rid" of each request to the recorded paths, in the order they came. */
    private final List<String> rids = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the dialog in a plain host, re-creates the host and gives the dialog shown then. */
    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T recreated(T dialog, String... paths) {
        for (String path : paths) {
            server.router().on(path, (call, state) -> {
                rids.add(call.str("rid"));
                return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
            });
        }
        ActivityController<FragmentActivity> host =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        dialog.show(host.get().getSupportFragmentManager(), "dialog");
        settle(paths.length);
        rids.clear();
        host.recreate();
        settle(paths.length);
        return (T) host.get().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Runs the main looper until the given number of requests came and their answers were handled. */
    private void settle(int requests) {
        long end = System.currentTimeMillis() + 5000;
        long quiet = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (rids.size() >= requests && quiet == Long.MAX_VALUE) {
                quiet = System.currentTimeMillis() + 300;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Test
    public void anchorBanKeepsItsReason() {
        AnchorBanDialogFragment dialog = recreated(new AnchorBanDialogFragment("直播内容违规"));
        TextView reason = dialog.getView().findViewById(R.id.tv_dialog_anchor_ban_reason);
        assertEquals("直播内容违规", reason.getText().toString());
    }

    @Test
    public void audienceManageKeepsItsRoomAndUsers() {
        UserDetailBean user = new UserDetailBean();
        user.setName("小雨");
        AudienceManageDialogFragment dialog = recreated(
                new AudienceManageDialogFragment(37, Collections.singletonList(user)), ApiUrls.wheatListPath);
        assertEquals(Collections.singletonList("37"), rids);
        TabLayout tabs = dialog.getView().findViewById(R.id.tb_audience_manage);
        assertEquals(dialog.getString(R.string.audience_manage) + "1", tabs.getTabAt(1).getText().toString());
        RecyclerView users = dialog.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_audience_manage);
        assertEquals(1, users.getAdapter().getItemCount());
    }

    @Test
    public void inviteManageKeepsItsRoom() {
        recreated(new InviteManageDialogFragment(37, "chat-37", 1), ApiUrls.roomInviteListPath, ApiUrls.roomChatRoomUserPath);
        assertEquals(Arrays.asList("37", "37"), rids);
    }

    @Test
    public void roomBanKeepsItsRoom() {
        recreated(new LiveRoomBanNewDialogFragment(37), ApiUrls.roomV1OutCountPath);
        assertEquals(Collections.singletonList("37"), rids);
    }

    @Test
    public void oneToOneApplyListKeepsItsRoom() {
        recreated(new PersonalLiveOneToOneApplyListDialog(37), ApiUrls.roomOneWheatListPath);
        assertEquals(Collections.singletonList("37"), rids);
    }

    @Test
    public void privateApplyListKeepsItsRoom() {
        recreated(new PersonalLivePrivateApplyListDialog(37), ApiUrls.ROOM_PRIVATE_WHEAT_LIST_PATH);
        assertEquals(Collections.singletonList("37"), rids);
    }

    @Test
    public void recommendedRoomsAskForTheirRoom() {
        recreated(new RecommendLiveDialogFragment(37), ApiUrls.ROOM_RECOMMENDS_PATH);
        assertEquals(Collections.singletonList("37"), rids);
    }

    @Test
    public void liveActivitiesDialogKeepsItsPage() {
        LiveActivitiesDialogFragment dialog = recreated(new LiveActivitiesDialogFragment("http://127.0.0.1/act/spring?isLuck=1", "9", "37"));
        Bundle page = dialog.getChildFragmentManager().findFragmentByTag("LiveActivitiesDialogFragment").getArguments();
        assertEquals("http://127.0.0.1/act/spring?isLuck=1 9 37", page.getString("url") + " " + page.getString("ownerUserId") + " " + page.getString("rid"));
    }

    @Test
    public void privateRoomCloseKeepsItsRoomAndTime() {
        PrivateRoomCloseDialog dialog = recreated(new PrivateRoomCloseDialog("12分钟", "+30", "3分钟", "5", 37),
                ApiUrls.ROOM_REAL_TIME_INCOME_PATH);
        assertEquals(Collections.singletonList("37"), rids);
        TextView time = dialog.getDialog().findViewById(R.id.tv_live_time);
        assertEquals("12分钟", time.getText().toString());
    }

    @Test
    public void pkFriendsAndAudienceApplyListsKeepTheirRoom() {
        recreated(new PersonalLivePKInviteFriendsDialog(37), ApiUrls.pkRewardInviteListPath);
        assertEquals(Collections.singletonList("37"), rids);
        recreated(new PersonalLiveAudienceApplyListDialog(38), ApiUrls.wheatListPath);
        assertEquals(Collections.singletonList("38"), rids);
    }

    @Test
    public void nobleRightIntroductionKeepsItsRight() {
        NobleRightIntroductionDialog dialog = recreated(new NobleRightIntroductionDialog(0, 2));
        TextView title = dialog.getView().findViewById(R.id.tv_noble_right_introduction_title);
        assertEquals(dialog.getString(R.string.noble_gift), title.getText().toString());
    }

    @Test
    public void dialogsThatCannotKeepTheirListenerOrListCloseInstead() {
        PersonalLivePKInvitationListDialog invitations = new PersonalLivePKInvitationListDialog(37);
        invitations.setListener(piId -> { });
        assertNull(recreated(invitations));
        assertNull(recreated(new WishListSettingDialog(37, new ArrayList<>(), false)));
    }
}
