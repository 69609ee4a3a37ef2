/*
 * Drives the oversea sign-in buttons on LoginSelectActivity end to end against a StubServer.
 * signIn taps a provider button, answers the provider's sign-in screen with a RESULT_OK Intent
 * carrying the account extras, and returns the next screen the app starts. A new account lands on
 * RegisterSexActivity with the incomplete-profile flag set. The Google test then carries on
 * through RegisterInfoActivity and its confirm dialog to MainActivity and checks the user the
 * server stored. setUp accepts the privacy terms and turns debug mode on; tearDown reverts the
 * flag and signs the Google client out before stopping the server.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Job 6: Google and Facebook sign-in (oversea/debug build) log a new account in, which chooses a sex and registers. */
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
        // Signing out drops the account left by the sign-in result, so the next test does not
        // start already signed in.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        server.stop();
    }

    @Test
    public void aNewGoogleAccountRegistersAndReachesMain() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // The result carries the account id, display name and id token; the server keys this user
        // as "google_" plus the id, which is what the lookup below uses.
        Intent next = signIn(select, R.id.fl_login_select_overseas_google, new Intent().putExtra("googleSignInAccountId", "g-2")
                .putExtra("googleSignInDisplayName", "Lina").putExtra("googleSignInIdToken", "id-token-2"));
        assertEquals(RegisterSexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getBoolean("login_not_complete_user_info", false));
        RegisterSexActivity sex = Robolectric.buildActivity(RegisterSexActivity.class, next).setup().get();
        OnScreen.tap(sex.findViewById(R.id.iv_register_sex_girl));
        OnScreen.tap(sex.findViewById(R.id.btn_register_sex_sure));
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class,
                shadowOf(sex).getNextStartedActivity()).setup().get();
        TextView name = info.findViewById(R.id.et_nick_name);
        // The nickname field is filled from the server asynchronously, so the test waits for text
        // before overwriting it.
        waitFor(() -> name.getText().length() > 0);
        name.setText("Lina星");
        OnScreen.tap(info.findViewById(R.id.act_complete_profile_female_tv));
        OnScreen.tap(info.findViewById(R.id.btn_register_info_next_step));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping next shows a confirmation DialogFragment under this tag, and its confirm button
        // sends the registration.
        DialogFragment confirm = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("AppAlertDialogFragment");
        OnScreen.tap(confirm.getDialog().findViewById(R.id.dialog_confirm_tv));

        // A one-element array lets the lambda keep the Intent it polls for, because a lambda can
        // only capture effectively final locals.
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertNotNull("registration moved on", main[0]);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        StubState.User user = server.state().userByOauth("google_g-2");
        assertTrue(user.profileComplete);
        assertEquals("Lina星", user.nickname);
        // Reaching the main screen has finished both earlier screens of the flow.
        assertTrue(select.isFinishing() && sex.isFinishing());
    }

    @Test
    public void aNewFacebookAccountIsLoggedInAndAskedForItsSex() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        Intent next = signIn(select, R.id.fl_login_select_overseas_facebook,
                new Intent().putExtra("facebookUserId", "f-1").putExtra("facebookAccessToken", "fb-token-1"));
        assertEquals(RegisterSexActivity.class.getName(), next.getComponent().getClassName());
        StubState.User user = server.state().userByOauth("facebook_f-1");
        assertNotNull(user);
        // The token saved locally resolves on the server to the same user, which shows that the
        // login stored the server's token.
        assertEquals(user.id, server.state().userByToken(PreferenceStore.getString3("access_token", "")).id);
    }

    /** Taps the provider's button; its sign-in screen answers with {@code account}; returns the screen started next. */
    private static Intent signIn(LoginSelectActivity select, int button, Intent account) {
        OnScreen.tap(select.findViewById(button));
        ShadowActivity.IntentForResult signIn = shadowOf(select).getNextStartedActivityForResult();
        assertNotNull("the provider's sign-in screen opens", signIn);
        // Feeds the account back as the provider screen's RESULT_OK result for the very Intent
        // that was started.
        shadowOf(select).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        // Same one-element array trick as above, so the lambda can hand out the Intent it found.
        Intent[] next = new Intent[1];
        // The sign-in screen's own intent (no component) is skipped.
        waitFor(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertNotNull("sign-in moved on", next[0]);
        return next[0];
    }

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 20 ms between checks so server
     * replies can land. It returns silently on timeout or interrupt, and the caller's assertion
     * then reports the failure.
     */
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
