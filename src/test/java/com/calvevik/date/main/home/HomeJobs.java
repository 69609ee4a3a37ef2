package com.calvevik.date.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the home-area job tests. */
public final class HomeJobs {

    private HomeJobs() {
    }

    /** A male member signed in on the stand-in server and in the app's session, as a login leaves him. */
    public static StubState.User signIn(StubServer server) {
        StubState.User me = server.state().addMember("阿明", 1, 1994, "杭州");
        String token = server.state().login(me);
        PreferenceStore.setString("access_token", token);
        PreferenceStore.setString("account", me.id);
        UserSession.getInstance().setCredentials(token, me.id);
        UserInfo info = new UserInfo();
        info.setId(me.id);
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        return me;
    }

    /** Lets the app's delayed posts run as time passes, until done or 10 s. */
    public static void await(BooleanSupplier done) {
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
}
