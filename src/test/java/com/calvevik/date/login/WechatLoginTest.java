/*
 * Runs a WeChat login for an unknown user, with a StubServer answering for both WeChat and the
 * app's API. The server issues an auth code for an openid, and the test packs it into a
 * SendAuth.Resp bundle and launches WXEntryActivity with it, as the WeChat app's reply would.
 * LoginSelectActivity then starts LoginActivity with a "sign" that the server maps back to that
 * openid. The test binds a phone by requesting and entering the sms code, then checks that the
 * server's user for the openid now has that phone.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.wxapi.WXEntryActivity;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Jobs 5 and 8: WeChat login of a new WeChat user, who then binds a phone by sms code. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        // Privacy is pre-accepted so the choice screen needs no dialog.
        PreferenceStore.setBoolean("is_agree_privacy", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewWechatUserIsSentToBindAPhoneAndTheBindingSticks() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // WeChat answers the auth request by opening WXEntryActivity with the code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = server.state().issueWxCode("wx-openid-1");
        Bundle extras = new Bundle();
        // toBundle writes the response into the extras format that WXEntryActivity reads.
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();

        Intent[] next = new Intent[1];
        // The choice screen is the one whose started activities are polled for LoginActivity.
        waitFor(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The sign ties the bind step to this WeChat login; the server's wxSigns map resolves it
        // back to the openid.
        String sign = next[0].getStringExtra("sign");
        assertEquals("wx-openid-1", server.state().wxSigns.get(sign));

        LoginActivity bind = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        ((TextView) bind.findViewById(R.id.et_login_phone_number_new)).setText("13655556666");
        OnScreen.tap(bind.findViewById(R.id.tv_login_get_code));
        // Waits for the server to record the code before typing it in.
        waitFor(() -> server.state().lastSmsCode("13655556666") != null);
        ((TextView) bind.findViewById(R.id.et_login_code)).setText(server.state().lastSmsCode("13655556666"));
        OnScreen.tap(bind.findViewById(R.id.btn_login_sure));

        // A user for the openid exists only after the binding succeeds, so the test waits for it.
        waitFor(() -> server.state().userByOpenid("wx-openid-1") != null);
        StubState.User user = server.state().userByOpenid("wx-openid-1");
        assertNotNull(user);
        assertEquals("13655556666", user.phone);
    }

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 20 ms between checks so server
     * replies are delivered. It returns silently on timeout or interrupt.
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
