/*
 * Drives P2PMessageActivity, the one-to-one chat with the peer, against a StubServer and the NIM
 * SDK logged in as the member. setUp signs the member in, gives UserSession a profile with the
 * member's id and an Agora uid, and logs into NIM. tearDown ends any call on the process-wide
 * VideoCallManager before stopping the server. openChat starts the activity with the peer's id and
 * waits for its input panel, and openCallDialog and openGiftPanel open the dialogs most tests act
 * on. The tests tap and type through MessageJobs, then check the outcome in the server's state
 * (coins, calls), in NIM's recent contacts, or in the chat's rows.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.read;
import static com.calvevik.date.main.message.MessageJobs.tap;
import static com.calvevik.date.main.message.MessageJobs.type;
import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.gift.dialog.GiftDialogFragment;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.dialog.ChatSendPicHintDialog;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.TaskRedPacketDialog;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellarex.live.LiveManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
        // The peer's message is stored before the chat opens, so it loads with the chat's history
        // and ends up one row above the sent text.
        receive("在吗");
        P2PMessageActivity activity = openChat();
        // The top bar names the peer by their IM profile (NIM knows the app server's users).
        assertEquals(peer.nickname, read(activity.findViewById(R.id.tv_single_chat_top_nickname)));

        // The padded input checks trimming: the spaces around the text are dropped, so the recent
        // contact holds "周末一起爬山吗" exactly.
        type(activity.findViewById(R.id.et_input_panel), "  周末一起爬山吗  ");
        tap(activity.findViewById(R.id.btn_input_panel_send));

        MsgService msgService = NIMClient.getService(MsgService.class);
        waitFor(() -> "周末一起爬山吗".equals(msgService.queryRecentContact(peer.id, SessionTypeEnum.P2P).getContent()));
        // It shows at once and goes out once the server's send check answers; the app checks the next text only then.
        MsgAdapter sent = (MsgAdapter) ((RecyclerView) activity.findViewById(R.id.rv_group_message_content)).getAdapter();
        waitFor(() -> sent.getItem(sent.getItemCount() - 1).getStatus() == MsgStatusEnum.success);
        RecentContact contact = msgService.queryRecentContact(peer.id, SessionTypeEnum.P2P);
        assertEquals("周末一起爬山吗", contact.getContent());
        // The input box is empty after the send, so a second tap would not resend the same text.
        assertEquals("", read(activity.findViewById(R.id.et_input_panel)));
        // The chat shows the peer's message and the sent one, each in its row.
        RecyclerView list = activity.findViewById(R.id.rv_group_message_content);
        int rows = list.getAdapter().getItemCount();
        // Reading from the end (rows - 2, rows - 1) keeps the check independent of how many rows
        // the chat shows above the two messages.
        assertEquals("在吗", read(list, rows - 2, R.id.nim_message_item_text_body));
        assertEquals("周末一起爬山吗", read(list, rows - 1, R.id.nim_message_item_text_body));
    }

    @Test
    public void theFirstMessageOfTheDayGivesTheTaskRedPacketWhoseFlowersGoToTheMemberAndShowInTheChat() {
        Robolectric.buildActivity(MainActivity.class).setup();   // the home screen hears the server's pushes
        P2PMessageActivity activity = openChat();
        type(activity.findViewById(R.id.et_input_panel), "你好");
        tap(activity.findViewById(R.id.btn_input_panel_send));
        // The packet dialog appears in the chat activity's own fragment manager once the day's
        // first message has been sent.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TaskRedPacketDialog") != null);
        TaskRedPacketDialog packet = (TaskRedPacketDialog) activity.getSupportFragmentManager().findFragmentByTag("TaskRedPacketDialog");
        assertNotNull(packet);

        tap(packet.requireView().findViewById(R.id.open_red_packet_iv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // it spins, then asks the server
        waitFor(() -> packet.requireView().findViewById(R.id.red_packet_value_tv).isShown());
        // The packet shows 10, and the member's coin on the server goes from 0 to 10. The prompt
        // row's 10 flowers are these coins.
        assertEquals("10", read(packet.requireView().findViewById(R.id.red_packet_value_tv)));
        assertEquals(10, me.coin);
        RecyclerView list = activity.findViewById(R.id.rv_group_message_content);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The prompt is the chat's newest row, so it is read at itemCount - 1 once the list has
        // more than one row.
        assertEquals("恭喜你在私聊中获得10朵鲜花", read(list, list.getAdapter().getItemCount() - 1, R.id.message_item_one_to_one_prompt_tv));

        // The same packet (its tid) opened again is refused, and pays nothing.
        Bundle given = packet.requireArguments();
        // A second dialog, rebuilt from the first one's arguments (type, tid, task), asks the
        // server about the same packet again.
        TaskRedPacketDialog again = TaskRedPacketDialog.newInstance(given.getString("type"), given.getInt("tid"), given.getString("task"));
        again.show(activity.getSupportFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        tap(again.requireView().findViewById(R.id.open_red_packet_iv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The refusal shows only as a toast, so ToastUtils.getLastText is polled until it matches.
        // The coin staying at 10 shows nothing was paid twice.
        waitFor(() -> "红包已领取".equals(String.valueOf(ToastUtils.getLastText())));
        assertEquals("红包已领取", String.valueOf(ToastUtils.getLastText()));
        assertEquals(10, me.coin);
    }

    @Test
    public void callingBelowTheUnlockIntimacyOffersTheUnlockDialogInsteadOfACall() {
        // Intimacy 5 is expected to be below the unlock level, while the calls that succeed use
        // 10. The threshold therefore lies above 5 and no higher than 10.
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 5);
        VoiceVideoChatDialogFragment dialog = openCallDialog(openChat());

        tap(dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog));

        assertNotNull(dialog.getChildFragmentManager().findFragmentByTag("UnlockVideoDialog"));
        // No call reaches the server, so its calls map stays empty.
        assertTrue(server.state().calls.isEmpty());
    }

    @Test
    public void aVoiceCallFromTheChatIsCreatedOnTheServerAndOpensTheCallScreen() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        // 100 coins are taken to cover a minute of voice. The recharge test below uses one coin
        // less than the voice rate.
        me.coin = 100;
        // The permissions are granted up front, so the call's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        VoiceVideoChatDialogFragment dialog = openCallDialog(activity);

        tap(dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog));
        waitFor(() -> !server.state().calls.isEmpty());
        // The map was empty before the tap, so its first entry is the call this tap created.
        StubState.Call call = server.state().calls.values().iterator().next();
        assertEquals(peer.id, call.calleeId);
        // The voice option is expected to create a call of chatType 1 and to hand call_type 1 to
        // the call screen.
        assertEquals(1, call.chatType);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        // The call screen receives the server's call id under the "id" extra.
        assertEquals(call.cid, screen.getIntExtra("id", 0));
        assertEquals(1, screen.getIntExtra("call_type", 0));
    }

    @Test
    public void callingWithFewerCoinsThanAMinuteCostsOpensRechargeInsteadOfACall() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        // voiceMoney - 1 leaves the member one coin short of a minute. For example, with a rate of
        // 10 the member would hold 9.
        me.coin = MessageApi.rules(server.state()).voiceMoney - 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        VoiceVideoChatDialogFragment dialog = openCallDialog(activity);

        tap(dialog.requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog));
        waitFor(() -> dialog.getChildFragmentManager().findFragmentByTag("NewRechargeDialogFragment") != null);
        assertNotNull(dialog.getChildFragmentManager().findFragmentByTag("NewRechargeDialogFragment"));
        assertTrue(server.state().calls.isEmpty());
        // No activity was started, so the call screen never opened.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theCallerHangsUpWhileItRingsAndTheServerCancelsTheCall() {
        MessageApi.addIntimacy(server.state(), me.id, peer.id, 10);
        me.coin = 100;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity chat = openChat();
        tap(openCallDialog(chat).requireView().findViewById(R.id.ll_voice_video_chat_voice_dialog));
        // The tap only records the call screen's intent. The test then builds CallActivity from
        // that same intent.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // No Agora app id is shipped: the call screen runs on a test one, as the live tests do.
        LiveManager.getInstance().release();
        // Re-initialised after release, so the call screen finds a LiveManager set up with an app
        // id.
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
        // The ringtone asset plays as a one-second sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at
        // above.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        StubState.Call made = server.state().calls.values().iterator().next();
        waitFor(() -> call.findViewById(R.id.tv_call_time) != null);
        assertEquals("已邀请对方语音通话", com.calvevik.date.OnScreen.read(call.findViewById(R.id.tv_call_time)));

        waitFor(() -> call.findViewById(R.id.tv_voice_call_cancel) != null);
        assertEquals(peer.nickname, read(call.findViewById(R.id.tv_call_name)));
        tap(call.findViewById(R.id.tv_voice_call_cancel));
        // The server's cancelled status and the screen's finishing are awaited together, since
        // either may come later than the other.
        waitFor(() -> made.status == MessageApi.CALL_CANCELLED && call.isFinishing());
        assertEquals(MessageApi.CALL_CANCELLED, made.status);
        assertTrue(call.isFinishing());
        // Released again so that the test app id does not carry into other tests.
        LiveManager.getInstance().release();
    }

    @Test
    public void aGiftSentInTheChatIsPaidOnTheServerAndShownInTheChat() {
        me.coin = 100;
        P2PMessageActivity activity = openChat();
        GiftDialogFragment panel = openGiftPanel(activity);

        // The give button sends the selected gift, which openGiftPanel waited for: the first gift,
        // at 1 coin.
        tap(panel.requireView().findViewById(R.id.item_gift_recharge_give_tv));
        RecyclerView list = activity.findViewById(R.id.rv_group_message_content);
        MsgAdapter rows = (MsgAdapter) list.getAdapter();   // the gift's row comes once the app has the server's answer
        // The wait covers both the coin change and the last row being a gift, since the gift row
        // comes only after the server's answer.
        waitFor(() -> me.coin != 100 && rows.getItemCount() > 0 && rows.getItem(rows.getItemCount() - 1).getAttachment() instanceof ChatGiftAttachment);
        // 100 - 1 = 99 for the sender, and the peer gains exactly that 1 coin.
        assertEquals(99, me.coin);
        assertEquals(1, peer.coin);
        assertEquals("玫瑰x1", read(list, list.getAdapter().getItemCount() - 1, R.id.tv_message_item_chat_gift_name));
    }

    @Test
    public void aGiftBeyondTheBalanceOpensRechargeAndKeepsTheCoins() {
        P2PMessageActivity activity = openChat();
        // The chat fragment is tagged "content", and the gift and recharge dialogs attach to its
        // child fragment manager.
        FragmentManager chat = activity.getSupportFragmentManager().findFragmentByTag("content").getChildFragmentManager();
        List<String> opened = new ArrayList<>();
        // Records each fragment tag as it attaches (non-recursive, false), so the check does not
        // depend on the recharge dialog still being attached when it is read.
        chat.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                opened.add(f.getTag());
            }
        }, false);
        tap(openGiftPanel(activity).requireView().findViewById(R.id.item_gift_recharge_give_tv));

        waitFor(() -> opened.contains("RechargeDialogFragment"));
        assertTrue(opened.contains("RechargeDialogFragment"));
        // me.coin is never set here, so the member holds 0 and the 1-coin gift is beyond the
        // balance. Both balances stay 0.
        assertEquals(0, me.coin);
        assertEquals(0, peer.coin);
    }

    @Test
    public void aPicturePickedInTheChatIsSentToThePeer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture button reads the global config, which the app loads from the server (asked again here while
        // the load the application started before the stand-in server was up is still out).
        GlobalConfigManager config = GlobalConfigManager.getInstance();
        // loadGlobalConfig(false) is called again on every poll until an app config is present, or
        // until waitFor's 15 s run out.
        waitFor(() -> {
            config.loadGlobalConfig(false);
            return config.getAppConfig() != null;
        });
        P2PMessageActivity activity = openChat();
        tap(activity.findViewById(R.id.iv_chat_send_pic));
        // The tap first shows ChatSendPicHintDialog. Dismissing it with the "i know" button is
        // checked before the picture result is delivered.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ChatSendPicHintDialog);
        tap(hint.findViewById(R.id.btn_chat_send_pic_hint_dialog_i_know));
        assertFalse(hint.isShowing());
        // The picker (a stand-in: no gallery here) answers with the picked picture.
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia picked = new LocalMedia(picture.getPath(), 0, 1, "image/jpeg");

        // The result goes straight to the chat fragment with request code 1, in an intent built by
        // PictureSelector.putIntentResult from the one picked file.
        activity.getSupportFragmentManager().findFragmentByTag("content")
                .onActivityResult(1, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(picked)));
        // lastType reads the recent contact's last message type, which turns image once the
        // picture message is stored.
        waitFor(() -> lastType(peer.id) == MsgTypeEnum.image);
        assertEquals(MsgTypeEnum.image, lastType(peer.id));
        // It passes the server's content-check switches and send check, and goes out.
        MsgAdapter list = (MsgAdapter) ((RecyclerView) activity.findViewById(R.id.rv_group_message_content)).getAdapter();
        waitFor(() -> list.getItemCount() > 0 && list.getItem(list.getItemCount() - 1).getStatus() == MsgStatusEnum.success);
        assertEquals(MsgStatusEnum.success, list.getItem(list.getItemCount() - 1).getStatus());
    }

    @Test
    public void aVoiceNoteHeldOverASecondIsSentToThePeer() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = openChat();
        // Tapping the voice/keyboard toggle switches the panel to the hold-to-talk button, which
        // is then awaited until visible and shown on the screen.
        tap(activity.findViewById(R.id.iv_input_panel_voice_keyboard));
        View voice = activity.findViewById(R.id.btn_input_panel_voice);
        waitFor(() -> voice.getVisibility() == View.VISIBLE);
        OnScreen.shown(voice);

        // The touch lands at the button's on-screen origin, taken from getLocationOnScreen.
        int[] at = new int[2];
        voice.getLocationOnScreen(at);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // The thread sleeps 1100 ms between ACTION_DOWN and ACTION_UP, and the event times 0 and
        // 1100 carry the same gap. The hold is therefore over a second by the wall clock and by
        // the events' times.
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, at[0], at[1], 0));
        waitFor(() -> lastType(peer.id) == MsgTypeEnum.audio);
        assertEquals(MsgTypeEnum.audio, lastType(peer.id));
    }

    /** Opens the chat's gift panel; the panel selects its first gift (玫瑰, 1 coin) once the list loads. */
    private GiftDialogFragment openGiftPanel(P2PMessageActivity activity) {
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("content");
        tap(activity.findViewById(R.id.iv_chat_gift));
        // The gift panel attaches to the chat fragment's child fragment manager, not the
        // activity's.
        waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("GiftDialogFragment") != null);
        // The selection lives in the activity-scoped GiftViewModel. A non-null selected gift means
        // the gift list has loaded.
        GiftViewModel gifts = ViewModelProviders.of(activity).get(GiftViewModel.class);
        waitFor(() -> gifts.getSelectedGift().getValue() != null);
        return (GiftDialogFragment) chat.getChildFragmentManager().findFragmentByTag("GiftDialogFragment");
    }

    private P2PMessageActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        intent.putExtra("chat_id", peer.id);
        ActivityController<P2PMessageActivity> controller =
                Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        // Gives the chat's window focus, as a shown activity has, before the test starts
        // interacting with it.
        controller.windowFocusChanged(true);
        P2PMessageActivity activity = controller.get();
        // The input panel being found means the chat fragment has inflated its views.
        waitFor(() -> activity.findViewById(R.id.et_input_panel) != null);
        return activity;
    }

    private VoiceVideoChatDialogFragment openCallDialog(P2PMessageActivity activity) {
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("content");
        tap(activity.findViewById(R.id.iv_chat_video_voice_call));
        // The call dialog is looked up in the chat fragment's child fragment manager once the call
        // button's tap has added it.
        waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("VoiceVideoChatDialogFragment") != null);
        return (VoiceVideoChatDialogFragment) chat.getChildFragmentManager().findFragmentByTag("VoiceVideoChatDialogFragment");
    }

    /** A text from the peer, as the IM SDK stores an incoming message. */
    private void receive(String text) {
        IMMessage incoming = MessageBuilder.createTextMessage(peer.id, SessionTypeEnum.P2P, text);
        incoming.setFromAccount(peer.id);
        incoming.setDirect(MsgDirectionEnum.In);
        // Stamped now, so it is the newest message in the chat when the activity opens.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(incoming, true, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The type of the last message with the user (NIM's state outlives a test, so earlier tests' messages may be there). */
    private static MsgTypeEnum lastType(String userId) {
        // Null while there is no recent contact with the user, so waitFor can poll lastType before
        // the message is stored.
        RecentContact contact = NIMClient.getService(MsgService.class).queryRecentContact(userId, SessionTypeEnum.P2P);
        return contact == null ? null : contact.getMsgType();
    }
}
