/*
 * Tests the privacy gate on LoginSelectActivity and the phone login path against a StubServer.
 * With no stored agreement the privacy dialog shows at launch, and phone login opens only after
 * agreeing, which persists "is_agree_privacy". loginWithCode walks from the choice screen through
 * agreeing, requesting a code, reading the code the server recorded and submitting it or a wrong
 * one. waitForStart and waitFor then poll the main looper until the server's asynchronous answer
 * has started the next screen. A new number goes on to RegisterInfoActivity with a temp id saved,
 * and an existing member reaches MainActivity with its id and token saved.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 4 and 7: the login screen's privacy gate, and phone + sms code login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Shared by loginWithCode and the assertions, so the server lookups use the same number the
     * form sent.
     */
    private static final String PHONE = "13912345678";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        // Glide's loads (the login choice's background) stop, and what they posted lands while this test's app
        // still stands: landing in the next test's start, it laid out a window with no app there.
        Glide.tearDown();
        // Drains the main looper after Glide stops so its posted callbacks run now, while this
        // test's app still exists.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void phoneLoginOpensOnlyAfterThePrivacyTermsAreAccepted() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // Launching without a stored agreement shows the privacy summary dialog straight away.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        OnScreen.tap(select.findViewById(R.id.ll_login_select_cellphone_login_register));
        // While the dialog is unanswered, the phone-login tap starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());

        OnScreen.tap(privacy.findViewById(R.id.btn_user_privacy_policy_summary_agree));
        // Idles a second so the agree handling finishes before the stored flag is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PreferenceStore.getBoolean("is_agree_privacy", false));
        OnScreen.tap(select.findViewById(R.id.ll_login_select_cellphone_login_register));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDeclinedPrivacyDialogKeepsPhoneLoginShut() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // Declines twice, once in the launch dialog and once after the agree toggle brings the
        // dialog back; phone login stays blocked either way.
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_privacy_policy_summary_disagree));
        OnScreen.tap(select.findViewById(R.id.iv_login_select_agree));
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_privacy_policy_summary_disagree));
        OnScreen.tap(select.findViewById(R.id.ll_login_select_cellphone_login_register));
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void oneTapLoginWithoutACarrierNumberKeepsTheUserHereWithAHint() {
        // Privacy is pre-accepted so the one-tap button can be used without the dialog; without a
        // carrier number the attempt ends in a toast and no new screen.
        PreferenceStore.setBoolean("is_agree_privacy", true);
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        OnScreen.tap(select.findViewById(R.id.ll_login_select_cellphone_login_quick));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(select).getNextStartedActivity());
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertEquals("一键登录失败，请使用其他方式登录", ((TextView) toast.getView()).getText().toString());
    }

    @Test
    public void aNewPhoneLogsInWithTheSmsCodeAndGoesOnToRegistration() {
        LoginActivity login = loginWithCode(true);
        Intent next = waitForStart(login);
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getBoolean("login_not_complete_user_info", false));
        // A non-empty temp id is what registration later uses to finish the new account, as
        // RegisterInfoTest sets it up.
        assertFalse(PreferenceStore.getString3("login_temp_id", "").isEmpty());
        assertNotNull(server.state().userByPhone(PHONE, "86"));
    }

    @Test
    public void aMemberLogsInWithTheSmsCodeAndTheImThenReachesMain() {
        // Creating the member and giving it this phone makes the server treat the login as a known
        // account.
        StubState.User member = server.state().addMember("小雨", 2, 1996, "杭州");
        member.phone = PHONE;
        Intent next = waitForStart(loginWithCode(true));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After login the "account" preference holds the member's server id.
        assertEquals(member.id, PreferenceStore.getString3("account", ""));
        assertEquals(member.id, server.state().userByToken(PreferenceStore.getString3("access_token", "")).id);
    }

    @Test
    public void aWrongCodeKeepsTheUserOnTheLoginScreenAndShowsTheServersWord() {
        LoginActivity login = loginWithCode(false);
        // The submit button is clickable again once the failed answer has been handled, so that is
        // the signal to move on.
        waitFor(() -> login.findViewById(R.id.btn_login_sure).isClickable());
        assertTrue(login.findViewById(R.id.btn_login_sure).isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No token is stored when the login fails.
        assertTrue(PreferenceStore.getString3("access_token", "").isEmpty());
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull("a toast showed", toast);
        assertEquals("验证码错误或已过期", ((TextView) toast.getView()).getText().toString());
    }

    /**
     * From the login choice: accepts the terms, opens phone login, asks for a code (captcha, then the server sends
     * it) and submits it, or a wrong one.
     */
    private LoginActivity loginWithCode(boolean right) {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_privacy_policy_summary_agree));
        OnScreen.tap(select.findViewById(R.id.ll_login_select_cellphone_login_register));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.et_login_phone_number_new)).setText(PHONE);
        OnScreen.tap(login.findViewById(R.id.tv_login_get_code));
        // the send's answer came back (its countdown runs) before the code is typed, as a user waits for it
        waitFor(() -> ((TextView) login.findViewById(R.id.tv_login_get_code)).getText().toString().endsWith("s"));
        // The code is read from the server's record of the sent sms, the way a user would read it
        // from the phone.
        String code = server.state().lastSmsCode(PHONE);
        assertNotNull("the server sent a code", code);
        ((TextView) login.findViewById(R.id.et_login_code)).setText(right ? code : "00000");
        OnScreen.tap(login.findViewById(R.id.btn_login_sure));
        return login;
    }

    /**
     * Polls until the login screen starts another activity and returns its Intent; if nothing
     * starts within waitFor's 5 s it fails with "login moved on".
     */
    private static Intent waitForStart(LoginActivity login) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("login moved on", next[0]);
        return next[0];
    }

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 20 ms between checks. It returns
     * silently on timeout or interrupt, and the caller's following assertion reports the failure.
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
