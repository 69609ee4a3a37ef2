/*
 * Signs a member out through the settings page's exit entry and its confirm dialog, then checks
 * the aftermath. It checks that the session is no longer logged in and that the profile cached
 * under the old access token reads as empty. It also checks that the login choice screen is the
 * next activity started and that settings is finishing. Before each test, setUp starts the stub
 * server and signs in a new member, and tearDown stops the server.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvevik.base.executor.ExecutorFactory;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.login.LoginSelectActivity;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.stubserver.StubServer;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout from the settings hub (its own class: signing out closes the app's HTTP cache for the JVM); with no carrier
 * one-tap login here, the login choice screen follows. */
@RunWith(RobolectricTestRunner.class)
public class MeLogoutJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutAfterConfirmSignsTheMemberOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        MeJobs.waitFor(() -> settings.findViewById(R.id.me_setting_exit_tv) != null);
        // The token must be read before the exit tap, because once signed out the session no
        // longer holds it and the cache check needs the old key.
        String token = UserSession.getInstance().getAccessToken();
        MeJobs.tap(settings.findViewById(R.id.me_setting_exit_tv));
        MeJobs.idle();
        // The confirm dialog lives in the child fragment manager of the fragment tagged
        // SettingFragment, not in the activity's own manager.
        Fragment hub = settings.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        DialogFragment confirm = (DialogFragment) hub.getChildFragmentManager().findFragmentByTag("TipsDialogFragment");
        MeJobs.tap(confirm.getDialog().findViewById(R.id.dialog_comm_confirm_tv));
        MeJobs.idle();

        assertFalse(UserSession.getInstance().isLoggedIn());
        ThreadPoolExecutor workers = ExecutorFactory.getInstance().getExecutor();
        // Clearing the cache runs on the shared executor. Waiting until no worker is active and
        // the queue is empty keeps the cache read below from racing that work.
        MeJobs.waitFor(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
        // A cleared entry is expected to read as the empty string, not null.
        assertEquals("the profile cached under the old token is cleared", "", CacheManager.getInstance().getCache().get(token));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the login screen is
        // built from the captured intent here.
        Robolectric.buildActivity(LoginSelectActivity.class, next).setup();
        assertTrue(settings.isFinishing());
    }
}
