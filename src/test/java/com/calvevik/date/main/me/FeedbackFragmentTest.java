/*
 * Puts FeedbackFragment in a bare activity for a user signed in to the stub server and checks the
 * commit button and what the server stores. setUp stores the user's token in preferences and also
 * sets the token and user id on UserSession. One test types padded text, taps commit and polls the
 * server's feedback list. The other types only blanks and expects commit to stay disabled.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Feedback (settings → feedback), text only, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackFragmentTest {

    private StubServer server;
    private StubState.User user;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        user = server.state().addMember("小林", 1, 1995, "杭州");
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textFeedbackReachesTheServer() {
        FeedbackFragment fragment = show();
        EditText input = fragment.requireView().findViewById(R.id.dialog_nickname_edt);
        TextView commit = fragment.requireView().findViewById(R.id.frag_feedback_commit_tv);

        // The spaces around the text check that only the trimmed text is sent.
        MeJobs.type(input, "  视频通话经常断开  ");
        assertTrue(commit.isEnabled());
        MeJobs.tap(commit);

        waitFor(() -> !MeApi.state(server.state()).feedback.isEmpty());
        // The server stores the user id, a colon and a space, then the trimmed text; for user 12
        // the entry would begin "12: ".
        assertEquals(user.id + ": 视频通话经常断开", MeApi.state(server.state()).feedback.get(0));
    }

    @Test
    public void blankTextKeepsCommitDisabled() {
        FeedbackFragment fragment = show();
        EditText input = fragment.requireView().findViewById(R.id.dialog_nickname_edt);
        TextView commit = fragment.requireView().findViewById(R.id.frag_feedback_commit_tv);

        MeJobs.type(input, "   ");
        // Whitespace-only input counts as blank, so commit stays disabled.
        assertFalse(commit.isEnabled());
    }

    private FeedbackFragment show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An AppCompat theme is set on the activity before the fragment is added to it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FeedbackFragment fragment = FeedbackFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling after commitNow lets work posted during the fragment's start-up run before tests
        // read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Polls every 20 ms for up to five seconds, idling the main looper on each pass; it gives up
     * silently on timeout or interrupt.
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
