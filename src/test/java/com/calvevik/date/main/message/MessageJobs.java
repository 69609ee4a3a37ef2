package com.calvevik.date.main.message;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.function.BooleanSupplier;

/** Shared steps of the message-area tests: sign a member in on the stand-in server, wait on the main looper. */
final class MessageJobs {

    private MessageJobs() {
    }

    /** Signs the member in as a login leaves the session: the server's token in preferences and in UserSession. */
    static void signIn(StubServer server, StubState.User user) {
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
    }

    /** Runs the main looper until the condition holds, or 15 s. */
    static void waitFor(BooleanSupplier condition) {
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
