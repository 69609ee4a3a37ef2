/*
 * Checks the bind-phone screen's get-code action against a StubServer: a valid number makes the
 * server record an sms code and the button switch to a countdown, while an invalid one records
 * nothing. The captcha id is static configuration shared across tests, so it is set before each
 * test and cleared after. waitFor polls because the server answers on another thread, and
 * Robolectric's main looper only runs posted work when it is idled.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calvevik.base.BaseApplication;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Asking for an sms code on the bind-phone screen, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BindPhoneSmsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, and pointApp directs the app's API calls at
        // this server.
        server = StubServer.start(0).pointApp();
        // The captcha stand-in answers only for a configured captcha id.
        ServerConfig.CAPTCHA_ID = "test-captcha";
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.CAPTCHA_ID = "";
    }

    @Test
    public void getCodeSendsAnSmsAndStartsTheCountdown() {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        TextView phone = activity.findViewById(R.id.et_login_phone_number);
        TextView getCode = activity.findViewById(R.id.tv_login_get_code);

        phone.setText("13800138000");
        OnScreen.tap(getCode);

        waitFor(() -> server.state().lastSmsCode("13800138000") != null);
        assertNotNull(server.state().lastSmsCode("13800138000"));
        // The countdown starts only once the server accepted the request.
        waitFor(() -> getCode.getText().toString().endsWith("s"));
        // The countdown starts at 60 seconds, so the first text ending in "s" is "60s".
        assertEquals("60s", getCode.getText().toString());
    }

    @Test
    public void badNumberSendsNothing() {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        TextView phone = activity.findViewById(R.id.et_login_phone_number);
        phone.setText("12345");
        OnScreen.tap(activity.findViewById(R.id.tv_login_get_code));

        // One idle pass flushes the tap's posted work before the test checks that no code was
        // recorded for the short number.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.state().lastSmsCode("12345"));
    }

    /**
     * Polls the condition for up to 5 s, idling the main looper and sleeping 20 ms between checks
     * so replies from the server thread get delivered. It returns silently on timeout or interrupt
     * and leaves the caller's next assertion to fail.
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
