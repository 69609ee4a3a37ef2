/*
 * Hosts RecordVoiceSignFragment in a Robolectric FragmentActivity backed by a StubServer and
 * drives its CallSettingVoiceView through two taps. setUp starts the server, adds and logs in a
 * member, and stores the token in PreferenceStore and UserSession. It then grants audio and
 * storage permissions, commits the fragment and idles the looper so its view exists. tearDown
 * stops the server. The test checks the button's recording flag and the page's status text after
 * each tap.
 */
package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.view.CallSettingVoiceView;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.me.RecordVoiceSignFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The record button (CallSettingVoiceView) as the voice-sign page uses it: tap to record, tap to stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CallSettingVoiceViewTest {

    private StubServer server;
    private RecordVoiceSignFragment page;
    private CallSettingVoiceView button;

    @Before
    public void setUp() {
        // A server is started in every setUp and stopped in tearDown, so each test begins with
        // freshly created server state.
        server = StubServer.start(0).pointApp();
        StubState.User me = server.state().addMember("小林", 1, 1995, "杭州");
        String token = server.state().login(me);
        // The token goes both to PreferenceStore under access_token and to UserSession with the
        // member id, before the page is created.
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, me.id);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // Both permissions are granted before the page exists, so the taps below run with them
        // already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = RecordVoiceSignFragment.newInstance();
        // commitNow adds the page synchronously, so requireView works once the looper has been
        // idled below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        button = page.requireView().findViewById(R.id.call_setting_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of the page's status view through HomeJobs.read.
     */
    private String status() {
        return HomeJobs.read(page.requireView(), R.id.tv_frag_call_status);
    }

    @Test
    public void tapRecordsAndASecondTapStopsTheTake() {
        OnScreen.shown(button);
        button.handleTap();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isRecording());
        assertEquals(page.getString(R.string.dynamic_recording_voice), status());

        // Moves the main looper clock on by 2100 ms, so the take runs just over two seconds before
        // the second tap stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        button.handleTap();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isRecording());
        assertEquals(page.getString(R.string.dynamic_click_to_play), status());
    }
}
