/*
 * Completes a new account's profile through RegisterInfoActivity against a StubServer. setUp
 * creates a fresh server user and stores its temp id and the incomplete-profile flag as a login
 * would, so the activity starts as if it came straight from a phone login. The test keeps the
 * nickname the server suggested, picks female and confirms the dialog. It then checks the server's
 * record for that user and the token the app saved.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

import java.util.function.BooleanSupplier;

/** Job 10: finishing the profile of a new account (random nickname, sex confirmation, completeProfile). */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest {

    private StubServer server;
    private StubState.User fresh;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        // Holding the state's lock makes creating the user and reading its temp id one step with
        // respect to the server thread serving requests.
        synchronized (s) {
            fresh = s.newUser("13700001111", "86");
            PreferenceStore.setString("login_temp_id", s.tempIdOf(fresh));
        }
        PreferenceStore.setBoolean("login_not_complete_user_info", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSuggestedNicknameAndChosenSexCompleteTheProfile() {
        RegisterInfoActivity activity = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
        TextView nickname = activity.findViewById(R.id.et_nick_name);
        waitFor(() -> nickname.getText().length() > 0);
        String suggested = nickname.getText().toString();
        assertFalse("the server suggested a nickname", suggested.isEmpty());

        OnScreen.tap(activity.findViewById(R.id.act_complete_profile_female_tv));
        OnScreen.tap(activity.findViewById(R.id.btn_register_info_next_step));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppAlertDialogFragment");
        OnScreen.tap(confirm.getDialog().findViewById(R.id.dialog_confirm_tv));

        // The server thread sets profileComplete on this same User object, so the test can poll
        // the field directly.
        waitFor(() -> fresh.profileComplete);
        assertTrue(fresh.profileComplete);
        assertEquals(suggested, fresh.nickname);
        // The female choice is sent as sex 2, the same value RegisterSexActivity keeps for the
        // girl option.
        assertEquals(2, fresh.sex);
        // The token is saved only after the server answers, so the test waits for it and then
        // checks that it maps to this user.
        waitFor(() -> !PreferenceStore.getString3("access_token", "").isEmpty());
        assertEquals(fresh.id, server.state().userByToken(PreferenceStore.getString3("access_token", "")).id);
    }

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 20 ms between checks so server
     * replies land. It gives up silently on timeout or interrupt.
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
