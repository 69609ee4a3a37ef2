package com.calvevik.date.main.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.BaseApplication;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.date.OnScreen;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.PersonalLiveLoadBgView;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vellarex.live.LiveManager;

import io.agora.rtm.RtmClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the live job tests: sign a user in on the stand-in server, enter a room screen, tap, wait. */
public final class LiveJobs {

    private LiveJobs() {
    }

    /** The app's own start found no Agora app id (none is shipped): starts the live SDK over with a test one. */
    static void startLiveSdk() {
        ((MainApplication) RuntimeEnvironment.getApplication()).initLiveSdk();
        LiveManager.getInstance().release();
        LiveManager.getInstance().init(RuntimeEnvironment.getApplication(), "test-app-id");
    }

    /**
     * The double-click guard keeps its last click in a static field across tests of a class, while each test's
     * clock starts over: starts it at this test's clock.
     */
    static void resetClickGuard() {
        FastClickUtils.isFastDoubleClick();
    }

    /** A live room of the owner, opened on the stand-in server. */
    static LiveApi.Room openRoom(StubServer server, StubState.User owner, int type, String title) {
        synchronized (server.state()) {
            return LiveApi.of(server.state()).openRoom(owner.id, type, title);
        }
    }

    /** A live room of the owner, opened on the stand-in server, the owner among its members. */
    public static LiveApi.Room openLiveRoom(StubServer server, StubState.User owner, int type, String title) {
        synchronized (server.state()) {
            LiveApi.Room room = LiveApi.of(server.state()).openRoom(owner.id, type, title);
            room.members.add(owner.id);
            return room;
        }
    }

    /** A voice room on a fresh stand-in server: its owner live in it, and a viewer not in it yet. */
    static final class VoiceRoom {
        final StubServer server = StubServer.start(0).pointApp();
        final StubState state = server.state();
        final StubState.User owner = state.addMember("房主", 2, 1996, "广州");
        final StubState.User viewer = state.addMember("听众", 1, 1994, "深圳");
        final LiveApi.Room room = openLiveRoom(server, owner, 5, "夜话");
    }

    /** Signs the user in on the server, the token kept in preferences and in UserSession; returns the token. */
    static String signInToken(StubServer server, StubState.User user) {
        String token;
        synchronized (server.state()) {
            token = server.state().login(user);
        }
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
        return token;
    }

    /** Signs the user in and gives the session his profile (id, sex, coins) as a login does; returns the token. */
    static String signIn(StubServer server, StubState.User user) {
        String token = signInToken(server, user);
        UserInfo info = new UserInfo();
        info.setId(user.id);
        info.setSex(user.sex);
        info.setCoin(user.coin);
        UserSession.getInstance().setUser(info);
        com.calvevik.date.account.AppCore.setAccount(user.id);
        return token;
    }

    /** Signs the user in to IM as at app sign-in: a room's chat room is entered with it. */
    static void signInIm(StubState.User user) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(user.id, "im"));
    }

    /** Enters the room as the app does and opens the room screen with the intent the app builds. */
    static LiveRoomListActivity enter(String token, LiveApi.Room room, boolean anchor) {
        List<CommRespData<IsEnterLiveBean>> got = new ArrayList<>();
        LiveEnterRepository.getInstance().enterLive(token, String.valueOf(room.id)).observeForever(got::add);
        waitFor(() -> !got.isEmpty());
        Intent intent = ActivityNavigator.buildLiveRoomIntent(BaseApplication.getInstance(), got.get(0), room.type,
                false, 0, anchor, false, 0, "", "");
        return Robolectric.buildActivity(LiveRoomListActivity.class, intent).setup().get();
    }

    /** Enters the personal video room as a viewer; waits until the anchor's video took the loading cover away. */
    static LiveRoomListActivity enterWatching(String token, LiveApi.Room room) {
        LiveRoomListActivity activity = enter(token, room, false);
        waitFor(() -> coverGone(activity.getWindow().getDecorView()));
        return activity;
    }

    /** Whether the anchor's loading cover (it pulses until the anchor's video shows) is gone. */
    static boolean coverGone(View v) {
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

    /** An RTM client standing for the server's pushes (signed in as "system"); release it when done. */
    static RtmClient serverPush() throws Exception {
        RtmClient push = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "test-app-id", null);
        push.login("rtm", "system", null);
        return push;
    }

    /** Signs the user in, enters the room and opens the room screen (as its anchor when the room is his). */
    static LiveRoomListActivity enterAs(StubServer server, StubState.User user, LiveApi.Room room) {
        return enter(signIn(server, user), room, user.id.equals(room.ownerId));
    }

    /**
     * Lets the main looper run, its clock moving with real time, until done or 10 s have passed. Bounded on
     * purpose: some views spin (an endless animation) until the server answers.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Lets the main looper run 600 ms: past the app's fast double-click guard (500 ms). */
    static void pastClickGuard() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps a view as a finger does (it must show on the screen with a size), after the fast double-click guard. */
    static void tap(View view) {
        pastClickGuard();
        OnScreen.tap(view);
    }

    /** Taps where the view shows as a finger does (a view drawn over it takes the tap), after the double-click guard. */
    static void tapAt(View view) {
        pastClickGuard();
        OnScreen.tapAt(view);
    }

    /** The text of a label that shows on the screen. */
    static String read(TextView view) {
        return OnScreen.read(view);
    }

    /** Waits for a showing dialog holding the view and taps the view (a loading dialog may show over it meanwhile). */
    static void tapInDialog(int id) {
        waitFor(() -> inDialog(id) != null);
        tap(inDialog(id));
    }

    /** The view in the latest showing dialog that holds it, or null. */
    static View inDialog(int id) {
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A fragment shown by tag on the activity or on any of its fragments, once its view is there (null if none). */
    static Fragment shown(FragmentActivity activity, String tag) {
        List<Fragment> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            List<FragmentManager> managers = new ArrayList<>();
            managers.add(activity.getSupportFragmentManager());
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                managers.add(f.getChildFragmentManager());
            }
            for (FragmentManager m : managers) {
                Fragment f = m.findFragmentByTag(tag);
                if (f != null && f.getView() != null) {
                    found.add(f);
                }
            }
            return !found.isEmpty();
        });
        return found.isEmpty() ? null : found.get(0);
    }
}
