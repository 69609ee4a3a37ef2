/*
 * Shows the end-of-call fragment inside a plain FragmentActivity and checks two things: the call
 * length text and the back button. setUp starts the server, signs in a member and puts a UserInfo
 * with sex 1 straight into UserSession. With that, the fragment runs on BaseApplication instead of
 * the app's own application class. The test adds the fragment synchronously, reads its time label,
 * taps back and expects the host activity to finish.
 */
package com.calvevik.date.main.home.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** End-of-call page: shows how long the call lasted, and its back button leaves the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EndCallFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User user = server.state().addMember("阿杰", 1, 1990, "北京");
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        // The session is filled in directly, because no screen here loads the signed-in user.
        UserSession.getInstance().setCredentials(token, user.id);
        UserInfo info = new UserInfo();
        info.setSex(1);
        UserSession.getInstance().setUser(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheCallLengthAndBackClosesThePage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // Set before setup so that onCreate already runs under an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        // 65_000 ms is 65 s, which the page shows as 01:05.
        Fragment fragment = EndCallFragment.newInstance(null, false, 65_000L, "c-9");
        // commitNow adds the fragment at once, so its view exists for the reads below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("通话时长 01:05", HomeJobs.read(fragment.requireView(), R.id.tv_time));

        HomeJobs.tap(fragment.requireView(), R.id.btn_back);
        shadowOf(Looper.getMainLooper()).idle();
        // Back finishes the host activity, since the page is its only content.
        assertTrue(activity.isFinishing());
    }
}
