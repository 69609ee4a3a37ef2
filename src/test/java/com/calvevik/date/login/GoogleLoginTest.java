package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Job 6: Google sign-in (oversea/debug build) logs a new account in and sends it to choose a sex. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        PreferenceStore.setBoolean("is_agree_privacy", true);
        FeatureFlags.isDebugMode = true;
    }

    @After
    public void tearDown() {
        FeatureFlags.isDebugMode = false;
        server.stop();
    }

    @Test
    public void aNewGoogleAccountIsLoggedInAndAskedForItsSex() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        OnScreen.tap(select.findViewById(R.id.fl_login_select_overseas_google));
        ShadowActivity.IntentForResult signIn = shadowOf(select).getNextStartedActivityForResult();
        assertNotNull("Google's sign-in screen opens", signIn);

        // Google's screen answers with the chosen account.
        Intent account = new Intent().putExtra("googleSignInAccountId", "g-1")
                .putExtra("googleSignInDisplayName", "Lily").putExtra("googleSignInIdToken", "id-token-1");
        shadowOf(select).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        Intent[] next = new Intent[1];
        // The sign-in screen's own intent (no component) is skipped.
        waitFor(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(RegisterSexActivity.class.getName(), next[0].getComponent().getClassName());
        StubState.User user = server.state().userByOauth("google_g-1");
        assertNotNull(user);
        assertEquals(user.id, server.state().userByToken(PreferenceStore.getString3("access_token", "")).id);
        assertTrue(PreferenceStore.getBoolean("login_not_complete_user_info", false));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
