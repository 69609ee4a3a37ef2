package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.gift.dialog.GiftDialogFragment;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellarex.live.LiveManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One-to-one chat: sending text, pictures, voice notes and gifts, and starting a call from the chat's call button. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User peer;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        peer = server.state().addMember("阿明", 1, 1992, "上海");
        MessageJobs.signIn(server, me);
        PreferenceStore.setString("account", me.id);
        UserInfo info = new UserInfo();
        info.setId(me.id);
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        UserSession.getInstance().setAgoraUid("10001");
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.id, "im"));
    }

    @After
    public void tearDown() {
        // The call manager is process-wide: no call may outlive the test.
        VideoCallManager.getInstance().endCall(true);
        server.stop();
    }

    @Test
    public void typedTextIsSentToThePeer() {
        P2PMessageActivity activity = openChat();
        // The top bar names the peer by their IM profile (NIM knows the app server's users).
        assertEquals(peer.nickname, ((TextView) activity.findViewById(R.id.tv_single_chat_top_nickname)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_input_panel)).setText("  周末一起爬山吗  ");
        activity.findViewById(R.id.btn_input_panel_send).performClick();

        MsgService msgService = NIMClient.getService(MsgService.class);
        waitFor(() -> msgService.queryRecentContact(peer.id, SessionTypeEnum.P2P) != null);
        RecentContact contact = msgService.queryRecentContact(peer.id, SessionTypeEnum.P2P);
        assertNotNull(contact);
        assertEquals("周末一起爬山吗", contact.getContent());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input_panel)).getText().toString());
    }

    @Test
    public void callingBelowTheUnlockIntimacyOffersTheUnlockDialogInsteadOfACall() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 5);
        VoiceVideoChatDialogFragment dialog = openCallDialog(openChat());

        dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(dialog.getChildFragmentManager().findFragmentByTag("UnlockVideoDialog"));
        assertTrue(server.state().calls.isEmpty());
    }

    @Test
    public void aVoiceCallFromTheChatIsCreatedOnTheServerAndOpensTheCallScreen() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        me.coin = 100;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        VoiceVideoChatDialogFragment dialog = openCallDialog(activity);

        dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog).performClick();
        waitFor(() -> !server.state().calls.isEmpty());
        StubState.Call call = server.state().calls.values().iterator().next();
        assertEquals(peer.id, call.calleeId);
        assertEquals(1, call.chatType);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(call.cid, screen.getIntExtra("id", 0));
        assertEquals(1, screen.getIntExtra("call_type", 0));
    }

    @Test
    public void callingWithFewerCoinsThanAMinuteCostsOpensRechargeInsteadOfACall() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        me.coin = MessageApi.rules(server.state()).voiceMoney - 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        VoiceVideoChatDialogFragment dialog = openCallDialog(activity);

        dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog).performClick();
        waitFor(() -> dialog.getChildFragmentManager().findFragmentByTag("NewRechargeDialogFragment") != null);
        assertNotNull(dialog.getChildFragmentManager().findFragmentByTag("NewRechargeDialogFragment"));
        assertTrue(server.state().calls.isEmpty());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theCallerHangsUpWhileItRingsAndTheServerCancelsTheCall() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        me.coin = 100;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity chat = openChat();
        openCallDialog(chat).requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // No Agora app id is shipped: the call screen runs on a test one, as the live tests do.
        LiveManager.getInstance().release();
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
        // The ringtone asset plays as a one-second sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        StubState.Call made = server.state().calls.values().iterator().next();

        waitFor(() -> call.findViewById(R.id.tv_voice_call_cancel) != null);
        call.findViewById(R.id.tv_voice_call_cancel).performClick();
        waitFor(() -> made.status == MessageApi.CALL_CANCELLED && call.isFinishing());
        assertEquals(MessageApi.CALL_CANCELLED, made.status);
        assertTrue(call.isFinishing());
        LiveManager.getInstance().release();
    }

    @Test
    public void aGiftSentInTheChatIsPaidOnTheServerAndShownInTheChat() {
        me.coin = 100;
        P2PMessageActivity activity = openChat();
        GiftDialogFragment panel = openGiftPanel(activity);

        panel.requireView().findViewById(R.id.item_gift_recharge_give_tv).performClick();
        waitFor(() -> me.coin != 100);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.messageListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(99, me.coin);
        assertEquals(1, peer.coin);
        assertEquals("玫瑰x1", ((TextView) list.findViewById(R.id.tv_message_item_chat_gift_name)).getText().toString());
    }

    @Test
    public void aGiftBeyondTheBalanceOpensRechargeAndKeepsTheCoins() {
        P2PMessageActivity activity = openChat();
        FragmentManager chat = activity.getSupportFragmentManager().findFragmentByTag("content").getChildFragmentManager();
        List<String> opened = new ArrayList<>();
        chat.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                opened.add(f.getTag());
            }
        }, false);
        openGiftPanel(activity).requireView().findViewById(R.id.item_gift_recharge_give_tv).performClick();

        waitFor(() -> opened.contains("RechargeDialogFragment"));
        assertTrue(opened.contains("RechargeDialogFragment"));
        assertEquals(0, me.coin);
        assertEquals(0, peer.coin);
    }

    @Test
    public void aPicturePickedInTheChatIsSentToThePeer() throws Exception {
        P2PMessageActivity activity = openChat();
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia picked = new LocalMedia(picture.getPath(), 0, 1, "image/jpeg");

        activity.getSupportFragmentManager().findFragmentByTag("content")
                .onActivityResult(1, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(picked)));
        waitFor(() -> lastType(peer.id) == MsgTypeEnum.image);
        assertEquals(MsgTypeEnum.image, lastType(peer.id));
        // It passes the server's content-check switches and send check, and goes out.
        MsgAdapter list = (MsgAdapter) ((RecyclerView) activity.findViewById(R.id.messageListView)).getAdapter();
        waitFor(() -> list.getItemCount() > 0 && list.getItem(list.getItemCount() - 1).getStatus() == MsgStatusEnum.success);
        assertEquals(MsgStatusEnum.success, list.getItem(list.getItemCount() - 1).getStatus());
    }

    @Test
    public void aVoiceNoteHeldOverASecondIsSentToThePeer() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        activity.findViewById(R.id.iv_input_panel_voice_keyboard).performClick();
        View voice = activity.findViewById(R.id.btn_input_panel_voice);
        waitFor(() -> voice.getVisibility() == View.VISIBLE);

        int[] at = new int[2];
        voice.getLocationOnScreen(at);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, at[0], at[1], 0));
        waitFor(() -> lastType(peer.id) == MsgTypeEnum.audio);
        assertEquals(MsgTypeEnum.audio, lastType(peer.id));
    }

    /** Opens the chat's gift panel; the panel selects its first gift (玫瑰, 1 coin) once the list loads. */
    private GiftDialogFragment openGiftPanel(P2PMessageActivity activity) {
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("content");
        activity.findViewById(R.id.iv_chat_gift).performClick();
        waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("GiftDialogFragment") != null);
        GiftViewModel gifts = ViewModelProviders.of(activity).get(GiftViewModel.class);
        waitFor(() -> gifts.getSelectedGift().getValue() != null);
        return (GiftDialogFragment) chat.getChildFragmentManager().findFragmentByTag("GiftDialogFragment");
    }

    private P2PMessageActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        intent.putExtra("chat_id", peer.id);
        ActivityController<P2PMessageActivity> controller =
                Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        P2PMessageActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.et_input_panel) != null);
        return activity;
    }

    private VoiceVideoChatDialogFragment openCallDialog(P2PMessageActivity activity) {
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("content");
        activity.findViewById(R.id.iv_chat_video_voice_call).performClick();
        waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("VoiceVideoChatDialogFragment") != null);
        return (VoiceVideoChatDialogFragment) chat.getChildFragmentManager().findFragmentByTag("VoiceVideoChatDialogFragment");
    }

    /** The type of the last message with the user (NIM's state outlives a test, so earlier tests' messages may be there). */
    private static MsgTypeEnum lastType(String userId) {
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact(userId, SessionTypeEnum.P2P);
        return contact == null ? null : contact.getMsgType();
    }
}
