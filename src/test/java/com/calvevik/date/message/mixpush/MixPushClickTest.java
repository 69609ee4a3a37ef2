/*
 * Opens the push-click activity with the extras a chat push carries, and checks that it starts the
 * welcome page and finishes during create. The session is handed on as a serialized list of
 * IMMessage under the NIM notify-content extra, and its first message carries the session id and
 * type.
 */
package com.calvevik.date.message.mixpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvevik.date.login.WelcomeNotifActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Tapping an offline (vendor) push of a chat hands the chat's session to the welcome page and closes. */
@RunWith(RobolectricTestRunner.class)
public class MixPushClickTest {

    @Test
    public void aChatPushClickPassesItsSessionToTheWelcomePage() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MixPushActivity.class);
        push.putExtra("sessionID", "3002");
        // The type arrives as the string 0, and the test expects it to map to P2P.
        push.putExtra("sessionType", "0");

        // Only create runs, so the activity must start the next screen and finish from within
        // onCreate.
        MixPushActivity activity = Robolectric.buildActivity(MixPushActivity.class, push).create().get();

        assertTrue(activity.isFinishing());
        // The application's shadow records started activities; this reads the intent the push
        // activity started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeNotifActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<IMMessage> content = (ArrayList<IMMessage>) next.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        assertEquals("3002", content.get(0).getSessionId());
        assertEquals(SessionTypeEnum.P2P, content.get(0).getSessionType());
    }
}
