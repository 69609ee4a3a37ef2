package com.vellarex.live.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.proxy.struts.model.LoginState;

import io.agora.rtm.RtmStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraClientTest {

    @After
    public void tearDown() {
        LiveManager.getInstance().release();
    }

    private static LoginState valueOf(LiveData<LoginState> data) {
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue();
    }

    @Test
    public void secondLoginOfSameSessionFailsWithAlreadyLoginAndLogsOut() {
        LiveManager live = LiveManager.getInstance();
        // The app's onCreate set the client up with its own key: start over with a test app id.
        live.release();
        live.init(RuntimeEnvironment.getApplication(), "test-app-id");

        LoginState first = valueOf(live.login("token", "10001"));
        assertTrue(first.mSuccess);
        assertTrue(live.isConnected());

        // A login while already logged in is not retried: the stale session is logged out and the
        // failure carries the original code.
        LoginState second = valueOf(live.login("token", "10001"));
        assertFalse(second.mSuccess);
        assertFalse(second.mTokenExpired);
        assertEquals(RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, second.errorCode);
        assertFalse(live.isConnected());

        // After that logout a fresh login succeeds again.
        assertTrue(valueOf(live.login("token", "10001")).mSuccess);
    }
}
