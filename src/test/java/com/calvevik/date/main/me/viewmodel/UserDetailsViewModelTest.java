/*
 * Checks that UserDetailsViewModel.blacklist shields a user with type 1 and lifts the shield with
 * type 0, against a StubServer. setUp creates two members, logs in the first, and stores the
 * token. The test passes the same token explicitly to each call, then reads MeApi's blacklist for
 * the caller to confirm the change. await blocks until the LiveData result arrives by pumping the
 * main looper.
 */
package com.calvevik.date.main.me.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** User detail menu: shield (type 1) and unshield (type 0) a user, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UserDetailsViewModelTest {

    private StubServer server;
    private String token;
    private StubState.User me;
    private StubState.User other;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        other = server.state().addMember("小雨", 2, 1996, "上海");
        token = server.state().login(me);
        // The token is stored under access_token as well as passed to blacklist, so any request
        // that reads it from preferences also runs as this member.
        PreferenceStore.setString("access_token", token);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typeOneShieldsTheUserAndTypeZeroLiftsIt() {
        UserDetailsViewModel viewModel = new UserDetailsViewModel();

        assertTrue(await(viewModel.blacklist(token, other.id, 1)));
        // The server keys its blacklist by the caller's id. After one shield, that entry holds one
        // user.
        assertEquals(1, MeApi.state(server.state()).blacklist.get(me.id).size());

        assertTrue(await(viewModel.blacklist(token, other.id, 0)));
        // Lifting the shield leaves the caller's entry in place but empty. That is why get(me.id)
        // still returns a collection whose size is 0.
        assertEquals(0, MeApi.state(server.state()).blacklist.get(me.id).size());
    }

    /**
     * Returns null if no value comes within 5 seconds. assertTrue then unboxes that null and fails
     * with a NullPointerException.
     */
    private static Boolean await(LiveData<Boolean> data) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        data.observeForever(result::set);
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the polling, and the current result, possibly null, is
                // returned.
                break;
            }
        }
        return result.get();
    }
}
