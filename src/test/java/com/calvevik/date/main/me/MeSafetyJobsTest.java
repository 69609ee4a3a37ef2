/*
 * Walks the Me tab's safety flows end to end: account cancellation from the settings, changing and
 * resetting the two private-message passwords, and the real-name identity form. setUp gives the
 * member a phone number and signs in, and the SMS codes the tests read back are looked up by that
 * number. Tests seed the profile through profile() and drive the views with MeJobs. They then
 * assert on the server record and on local state such as the user session and the IM recent
 * contacts.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Safety jobs of the Me tab: account cancellation, private-message passwords, real-name identity. */
@RunWith(RobolectricTestRunner.class)
public class MeSafetyJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        me.phone = "13800138000";
        // The number is stored on the server member and in the login_phone preference alike; the
        // lastSmsCode lookups below key on it.
        PreferenceStore.setString("login_phone", me.phone);
        MeJobs.signIn(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the profile up again on each call, so every read sees the server state as it is at
     * that moment.
     */
    private MeApi.MeState.Profile profile() {
        return MeApi.state(server.state()).profile(me.id);
    }

    @Test
    public void cancellingTheAccountFromSettingsWithTheSmsCodeClosesItAndSignsOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        MeJobs.waitFor(() -> settings.findViewById(R.id.me_setting_safety_center_rl) != null);
        MeJobs.tap(settings.findViewById(R.id.me_setting_safety_center_rl));
        CommActivity safety = MeJobs.open(shadowOf(settings).getNextStartedActivity());
        MeJobs.tap(safety.findViewById(R.id.frag_safety_center_account_cancellation_cl));
        CommActivity page = MeJobs.open(shadowOf(safety).getNextStartedActivity());
        // Idling after the tap lets the confirmation dialog's fragment be committed, so the tag
        // lookup below can find it.
        MeJobs.tap(page.findViewById(R.id.frag_cancellation_agree_tv));
        MeJobs.idle();
        // The dialog sits in the page fragment's child fragment manager, not in the activity's own
        // manager.
        DialogFragment dialog = (DialogFragment) MeJobs.page(page).getChildFragmentManager().findFragmentByTag("AppAlertDialogFragment");
        MeJobs.tap(dialog.getDialog().findViewById(R.id.dialog_confirm_tv));
        MeJobs.waitFor(() -> page.findViewById(R.id.tv_login_get_code) != null);
        MeJobs.assertCovers(page.findViewById(R.id.et_login_code), page.findViewById(R.id.frag_cancellation_agree_tv));
        // A finger just above 获取验证码 lands on the form, not on the old page's 注销账号 under it.
        SystemClock.sleep(SafeClickListener.MIN_INTERVAL_MS);   // a tap sooner than this after the last is dropped
        MeJobs.tapJustAbove(page.findViewById(R.id.tv_login_get_code), page.findViewById(R.id.frag_cancellation_agree_tv));
        // No alert dialog appearing shows the tap did not reach the agree button that would open
        // one again.
        assertNull(MeJobs.page(page).getChildFragmentManager().findFragmentByTag("AppAlertDialogFragment"));

        MeJobs.tap(page.findViewById(R.id.tv_login_get_code));
        // The code is read from the server only after the app has requested it, and is then typed
        // in as a user would.
        MeJobs.waitFor(() -> server.state().lastSmsCode(me.phone) != null);
        MeJobs.type(page.findViewById(R.id.et_login_code), server.state().lastSmsCode(me.phone));
        MeJobs.tap(page.findViewById(R.id.frag_cancellation_confirm_tv));
        // Both the server's disabled login and the app's signed-out session must hold before the
        // assertions run.
        MeJobs.waitFor(() -> me.loginDisabled && !UserSession.getInstance().isLoggedIn());

        assertTrue(me.loginDisabled);
        // No session in the server's map still points at this member, so each of its sessions was
        // dropped.
        assertFalse(server.state().sessions.containsValue(me.id));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void changingThePrivateMessagePasswordsNeedsBothOldOnes() {
        // Both passwords start with known values, so each old-password field has a right answer.
        profile().scanPwd = "111111";
        profile().hiddenPwd = "222222";
        CommActivity page = MeJobs.open(MeJobs.page(34));   // no screen of the app starts page 34
        submitPasswords(page, new String[]{"111111", "999999", "333333", "444444"});   // wrong decoy password
        MeJobs.waitFor(() -> "原密码错误".contentEquals(String.valueOf(ToastUtils.getLastText())));
        assertEquals("原密码错误", String.valueOf(ToastUtils.getLastText()));
        // A wrong second old password also leaves the scan password as it was, so the change is
        // all or nothing.
        assertEquals("111111", profile().scanPwd);

        submitPasswords(page, new String[]{"111111", "222222", "333333", "444444"});
        MeJobs.waitFor(() -> "333333".equals(profile().scanPwd));
        assertEquals("333333", profile().scanPwd);
        // With both old passwords right, the first new value replaces the scan password and the
        // second replaces the hidden one.
        assertEquals("444444", profile().hiddenPwd);
    }

    /**
     * Fills the fields in the order old one, old two, new one, new two from pwds, which must hold
     * at least four entries.
     */
    private static void submitPasswords(CommActivity page, String[] pwds) {
        int[] ids = {R.id.et_private_pwd_old_one, R.id.et_private_pwd_old_two, R.id.et_private_pwd_new_one, R.id.et_private_pwd_new_two};
        for (int i = 0; i < ids.length; i++) {
            MeJobs.type(page.findViewById(ids[i]), pwds[i]);
        }
        SystemClock.sleep(SafeClickListener.MIN_INTERVAL_MS);   // a tap sooner than this after the last is dropped
        MeJobs.tap(page.findViewById(R.id.tv_commit));
    }

    @Test
    public void forgottenPrivateMessagePasswordsAreResetOnlyWithTheSmsCodeAndThePrivateChatsCleared() {
        profile().scanPwd = "111111";
        StubState.User secret = server.state().addMember("小雨", 2, 1996, "上海");
        StubState.User open = server.state().addMember("小美", 2, 1997, "杭州");
        // Only the first sender is marked as a private chat, so the reset should clear that
        // conversation and keep the other.
        profile().privateChats.add(secret.id);
        receive(secret.id, "悄悄话");
        receive(open.id, "你好");
        CommActivity page = MeJobs.openVia(CommActivity::startForgetPrivateMessagePwd);   // the change page's "forgot" link
        MeJobs.tap(page.findViewById(R.id.tv_get_code));
        // The countdown starts once the app has the server's answer (whose toast would follow the code's check).
        MeJobs.waitFor(() -> MeJobs.read(page, R.id.tv_get_code).endsWith("s"));
        // The code is read only once the countdown shows, when the server has already issued it.
        String code = server.state().lastSmsCode(me.phone);
        MeJobs.type(page.findViewById(R.id.et_private_pwd_new_one), "555555");
        MeJobs.type(page.findViewById(R.id.et_private_pwd_new_two), "666666");
        // Picks a code that cannot be the issued one: if the issued code is 00000 it types 00001,
        // and for any other code, say 48213, it types 00000.
        MeJobs.type(page.findViewById(R.id.et_verification_code), code.equals("00000") ? "00001" : "00000");
        MeJobs.tap(page.findViewById(R.id.tv_commit));
        MeJobs.waitFor(() -> "验证码错误或已过期".contentEquals(String.valueOf(ToastUtils.getLastText())));
        // A rejected code leaves the scan password unchanged.
        assertEquals("111111", profile().scanPwd);

        MeJobs.type(page.findViewById(R.id.et_verification_code), code);
        // The sleep keeps this second commit from being dropped for following the first too
        // closely.
        SystemClock.sleep(SafeClickListener.MIN_INTERVAL_MS);
        MeJobs.tap(page.findViewById(R.id.tv_commit));
        MeJobs.waitFor(() -> page.isFinishing());
        assertEquals("666666", profile().hiddenPwd);
        // The private chat's recent contact is gone while the open chat's contact remains.
        assertNull(msgs().queryRecentContact(secret.id, SessionTypeEnum.P2P));
        assertNotNull(msgs().queryRecentContact(open.id, SessionTypeEnum.P2P));
    }

    private static MsgService msgs() {
        return NIMClient.getService(MsgService.class);
    }

    /**
     * Builds an inbound P2P text message from the given account and stores it only in the local IM
     * store at the current time, so the tests can find that sender among recent contacts.
     */
    private static void receive(String from, String text) {
        IMMessage incoming = MessageBuilder.createTextMessage(from, SessionTypeEnum.P2P, text);
        incoming.setFromAccount(from);
        incoming.setDirect(MsgDirectionEnum.In);
        msgs().saveMessageToLocalEx(incoming, true, System.currentTimeMillis());
    }

    @Test
    public void realIdentityShowsItsTitleAndSendsNameAndIdNumberButTheFaceCheckCannotPassHere() {
        // Camera and storage permissions are granted before the identity page is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommActivity cert = MeJobs.openVia(CommActivity::startMyCertification);
        MeJobs.tap(cert.findViewById(R.id.tv_my_certification_name_certification_status));
        // The page started by the name-certification status is built from that intent, since
        // Robolectric does not launch it.
        RealIdentityActivity activity = Robolectric.buildActivity(RealIdentityActivity.class, shadowOf(cert).getNextStartedActivity()).setup().get();
        MeJobs.waitFor(() -> activity.findViewById(R.id.frag_real_identity_name_et) != null);
        assertEquals(activity.getString(R.string.real_identity), MeJobs.readOnBackdrop(activity.findViewById(R.id.base_top_bar_title_tv)));
        MeJobs.type(activity.findViewById(R.id.frag_real_identity_name_et), "张三");
        MeJobs.type(activity.findViewById(R.id.frag_real_identity_certific_et), "11010519491231002X");
        MeJobs.tap(activity.findViewById(R.id.frag_real_identity_certific_submit_tv));
        // Waiting for the submit button to be enabled again, as well as for bizId, means the reply
        // has been handled before the assertions.
        MeJobs.waitFor(() -> profile().bizId != null && activity.findViewById(R.id.frag_real_identity_certific_submit_tv).isEnabled());

        assertEquals("张三", profile().realName);
        assertEquals("11010519491231002X", profile().idNumber);
        assertFalse(profile().identified);          // the face step answers "not verified" here
        assertFalse(activity.isFinishing());
        // The page neither finishes nor starts another activity after the failed face step.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
