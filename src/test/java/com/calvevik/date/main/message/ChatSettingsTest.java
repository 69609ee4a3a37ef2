/*
 * Checks the chat settings screen reached from a one-to-one chat. Each test saves a setting and
 * confirms that the server's state, or a local cache, now holds it. setUp signs in one member
 * through MessageJobs and puts a UserInfo with only sex set into UserSession. openSettings builds
 * P2PMessageActivity for the peer, waits until the chat's view model has the peer's profile, taps
 * the more button, and returns the fragment then in the message container. Each test taps one
 * control there and polls with MessageJobs.waitFor until the stored change appears.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.message.cache.StickTopCache;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.ChatApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Chat settings (the chat's "more" button): online notice, pinning the chat, remark name. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User peer;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        peer = server.state().addMember("阿明", 1, 1992, "上海");
        MessageJobs.signIn(server, me);
        UserInfo info = new UserInfo();
        info.setSex(1);
        // The session user is set before any screen is built, with only sex filled in.
        UserSession.getInstance().setUser(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the chat with the peer and its settings, as the top bar's more button does. */
    private Fragment openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        // The chat_id extra makes the peer the other side of this chat.
        intent.putExtra("chat_id", peer.id);
        ActivityController<P2PMessageActivity> controller =
                Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        // Gives the activity window focus, as a shown activity on a device would have.
        controller.windowFocusChanged(true);
        P2PMessageActivity activity = controller.get();
        // The settings open once the peer's profile has loaded.
        ChatDataSourceViewModel chat = new ViewModelProvider(activity).get(ChatDataSourceViewModel.class);
        // ViewModelProvider scoped to the activity returns the same ChatDataSourceViewModel
        // instance the activity itself uses, so this waits on the activity's own profile load.
        waitFor(() -> chat.getUserInfo().getValue() != null);
        MessageJobs.tap(activity.findViewById(R.id.iv_single_chat_top_more));
        // The settings fragment is whatever occupies act_p2p_msg_container after the tap, so this
        // has to run after the tap.
        return activity.getSupportFragmentManager().findFragmentById(R.id.act_p2p_msg_container);
    }

    @Test
    public void beingToldWhenThePeerComesOnlineIsSavedOnTheServer() {
        Fragment settings = openSettings();
        // The switch answers taps once the server's setting has loaded.
        waitFor(() -> (int) ReflectionHelpers.getField(settings, "noticeState") != -1);
        MessageJobs.tap(settings.requireView().findViewById(R.id.msg_settings_notice_sw));

        // The server keys its online notices by "me|peer". getOrDefault returns false while the
        // key is missing, so the wait ends only once the value is true.
        waitFor(() -> ChatApi.of(server.state()).onlineNotices.getOrDefault(me.id + "|" + peer.id, false));
        assertTrue(ChatApi.of(server.state()).onlineNotices.get(me.id + "|" + peer.id));
    }

    @Test
    public void pinningTheChatInItsSettingsSavesItOnTheServer() {
        Fragment settings = openSettings();
        // Before any change, the settings show the peer's nickname.
        assertEquals(peer.nickname, MessageJobs.read(settings.requireView().findViewById(R.id.msg_settings_nickname_tv)));

        MessageJobs.tap(settings.requireView().findViewById(R.id.msg_settings_top_chat_sw));
        // The server keeps pinned chats per member, as a set of peer ids under that member's id.
        waitFor(() -> MessageApi.pinned(server.state()).containsKey(me.id));

        assertEquals(Collections.singleton(peer.id), MessageApi.pinned(server.state()).get(me.id));
        // StickTopCache is updated apart from the server call, so it gets its own wait.
        waitFor(() -> StickTopCache.isStickTop(peer.id, SessionTypeEnum.P2P));
        assertTrue(StickTopCache.isStickTop(peer.id, SessionTypeEnum.P2P));
    }

    @Test
    public void theRemarkDialogShowsThePeersNameAndTheSavedRemarkIsConfirmed() {
        Fragment settings = openSettings();
        MessageJobs.tap(settings.requireView().findViewById(R.id.msg_settings_remark_cl));
        // The remark dialog lives in the settings fragment's child fragment manager, under its
        // class name as tag.
        DialogFragment remark = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("SetRemarksNameDialogFragment");
        EditText name = remark.getDialog().findViewById(R.id.et_set_remarks_name_dialog);
        // The dialog opens prefilled with the peer's current name.
        assertEquals("阿明", MessageJobs.read(name));

        name.setText("明哥");
        MessageJobs.tap(remark.getDialog().findViewById(R.id.btn_set_remarks_name_sure_dialog));
        // Both conditions are needed: the dialog must be dismissed, and the server's alias map
        // must hold an entry for the caller. Only then are the alias and the toast checked.
        waitFor(() -> remark.getDialog() == null && MeApi.state(server.state()).aliases.containsKey(me.id));
        // Aliases are stored per member and then per peer, so this reads the remark that was just
        // saved for this peer.
        assertEquals("明哥", MeApi.state(server.state()).aliases.get(me.id).get(peer.id));
        assertEquals("设置成功", String.valueOf(ToastUtils.getLastText()));
    }
}
