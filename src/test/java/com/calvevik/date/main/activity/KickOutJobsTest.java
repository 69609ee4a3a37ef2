/*
 * Drives the kick-out flow on the home screen. It signs in through HomeJobs, pushes a KICKOUT
 * status to the IM auth observer via reflection, and delivers the restart intent the home screen
 * issues. It then checks the notice dialog, the cleared session and token, and the login screen
 * opened by its confirm button. Each wait goes through HomeJobs.await, because the steps run
 * through posted main-thread work.
 */
package com.calvevik.date.main.activity;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.login.LoginSelectActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Kicked out (the account signed in on another phone): the notice, then the login screen, signed out (its own class:
 * signing out closes the app's HTTP cache for the JVM). */
@RunWith(RobolectricTestRunner.class)
public class KickOutJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // HomeJobs starts the server and signs a member in, so the home screen opens as a
        // logged-in user.
        server = HomeJobs.startServer();
        HomeJobs.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKickOutShowsTheNoticeThenTheLoginScreenSignedOut() throws PackageManager.NameNotFoundException {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The IM's status push, to the observer the home screen registered.
        ReflectionHelpers.callInstanceMethod(NIMClient.getService(AuthServiceObserver.class), "notifyStatus",
                ClassParameter.from(StatusCode.class, StatusCode.KICKOUT));
        // The kick-out first restarts the home screen, so the test waits for that intent before it
        // looks for the notice.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Android hands the intent to the running home screen only when the manifest's launch mode says so.
        ActivityInfo declared = main.getPackageManager().getActivityInfo(restart.getComponent(), 0);
        // A LAUNCH_MULTIPLE declaration gets a new instance built with the intent. Any other mode
        // delivers it through onNewIntent to the instance already running.
        if (declared.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            Robolectric.buildActivity(MainActivity.class, restart).setup();
        } else {
            home.newIntent(restart);
        }
        // The notice is a dialog fragment found by its tag on the original activity, so the test
        // waits until it has been added.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("KickOutFragment") != null);

        Dialog notice = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("KickOutFragment")).getDialog();
        // The message text is the first child of the dialog's content container.
        TextView text = (TextView) ((ViewGroup) notice.findViewById(R.id.dialog_comm_content_container_fl)).getChildAt(0);
        assertEquals(main.getString(R.string.kickout_hint), OnScreen.read(text));
        // Sign-out has already happened before the confirm tap: the session is logged out and the
        // stored token is empty.
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("", PreferenceStore.getString("access_token", ""));
        // Confirming the notice is what starts the login selection screen.
        OnScreen.tap(notice.findViewById(R.id.dialog_comm_confirm_tv));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
