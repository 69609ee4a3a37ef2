package com.calvevik.date.main.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Shared steps of the Me job tests: sign a member in on the stand-in server, open a CommActivity page, wait. */
final class MeJobs {

    private MeJobs() {
    }

    /** A stand-in server on a free port, with the app pointed at it. */
    static StubServer startServer() {
        return StubServer.start(0).pointApp();
    }

    /** Signs the member in the way the app keeps a session: the token in preferences and in UserSession. */
    static void signIn(StubServer server, StubState.User user) {
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
        // A new sign-in fetches the member's profile (past any refresh still marked in flight by an earlier test).
        UserSession.getInstance().setUser(null);
        UserSession.getInstance().refreshUserInfo(false, true);
        waitFor(() -> UserSession.getInstance().getUser() != null);
    }

    /** A CommActivity page, started with the intent one of its start* methods builds. */
    static CommActivity open(Intent intent) {
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        // The page is added once the signed-in user's profile has come back from the server.
        waitFor(() -> page(activity) != null && page(activity).getView() != null);
        return activity;
    }

    /** Runs a starter the way a screen of the app calls it (from an activity) and opens the CommActivity page it starts. */
    static CommActivity openVia(Consumer<Activity> starter) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(host);
        return open(shadowOf(host).getNextStartedActivity());
    }

    static Fragment page(CommActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_comm_container);
    }

    static Intent page(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("page_index", index);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }
}
