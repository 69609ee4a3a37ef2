package com.calvevik.date.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.vellarex.live.LiveManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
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

import java.util.function.BooleanSupplier;

/** One-to-one chat: sending text through NIM, and starting a call from the chat's call button. */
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
        String token = server.state().login(me);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, me.id);
        UserInfo info = new UserInfo();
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

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
