package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.message.cache.StickTopCache;
import com.calvevik.stubserver.ChatApi;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Chat settings (the chat's "more" button): pinning the chat. Alone in its class: the peer profile goes through
 * ApiClient's Retrofit, which keeps the first stand-in server's address for the whole JVM. */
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
        UserSession.getInstance().setUser(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the chat with the peer and its settings, as the top bar's more button does. */
    private Fragment openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        intent.putExtra("chat_id", peer.id);
        ActivityController<P2PMessageActivity> controller =
                Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        P2PMessageActivity activity = controller.get();
        // The settings open once the peer's profile has loaded.
        ChatDataSourceViewModel chat = new ViewModelProvider(activity).get(ChatDataSourceViewModel.class);
        waitFor(() -> chat.getUserInfo().getValue() != null);
        activity.findViewById(R.id.iv_single_chat_top_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.act_p2p_msg_container);
    }

    @Test
    public void beingToldWhenThePeerComesOnlineIsSavedOnTheServer() {
        Fragment settings = openSettings();
        // The switch answers taps once the server's setting has loaded.
        waitFor(() -> (int) ReflectionHelpers.getField(settings, "noticeState") != -1);
        ((CompoundButton) settings.requireView().findViewById(R.id.msg_settings_notice_sw)).setChecked(true);

        waitFor(() -> ChatApi.of(server.state()).onlineNotices.getOrDefault(me.id + "|" + peer.id, false));
        assertTrue(ChatApi.of(server.state()).onlineNotices.get(me.id + "|" + peer.id));
    }

    @Test
    public void pinningTheChatInItsSettingsSavesItOnTheServer() {
        Fragment settings = openSettings();

        ((CompoundButton) settings.requireView().findViewById(R.id.msg_settings_top_chat_sw)).setChecked(true);
        waitFor(() -> MessageApi.pinned(server.state()).containsKey(me.id));

        assertEquals(Collections.singleton(peer.id), MessageApi.pinned(server.state()).get(me.id));
        waitFor(() -> StickTopCache.isStickTop(peer.id, SessionTypeEnum.P2P));
        assertTrue(StickTopCache.isStickTop(peer.id, SessionTypeEnum.P2P));
    }
}
