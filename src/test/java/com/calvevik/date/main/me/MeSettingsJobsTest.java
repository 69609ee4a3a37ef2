/*
 * Covers the Me tab's settings jobs against a stub server holding a signed-in member and one other
 * member. These are the blacklist page and its settings row, the report form with picture upload,
 * WeChat bind and unbind, the speed-match invite switch and the floating-screen hide switch. Each
 * test seeds the server state and drives the views through MeJobs or OnScreen. It then waits for
 * the server record to change and asserts on that record.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.wxapi.WXEntryActivity;
import com.calvevik.stubserver.HomeApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings jobs of the Me tab (settings hub, blacklist, hide settings, report) against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User other;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
        other = server.state().addMember("小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        MeJobs.closeSettings();
        server.stop();
    }

    @Test
    public void blacklistShowsTheBlockedUserAndCancelLiftsTheBlock() {
        StubState.User third = server.state().addMember("小美", 2, 1997, "杭州");
        // The third member is blocked 1000 ms before the other, and the list shows the later block
        // in row 0 and the earlier one in row 1.
        MeApi.state(server.state()).block(me.id, third.id, server.state().now() - 1000);
        MeApi.state(server.state()).block(me.id, other.id, server.state().now());
        CommActivity activity = MeJobs.openVia(CommActivity::startBlackList);
        RecyclerView list = activity.findViewById(R.id.frag_black_list_rv);
        MeJobs.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小美", MeJobs.read((TextView) MeJobs.row(list, 1).findViewById(R.id.item_black_list_nickname_tv)));
        // Cancelling row 0 lifts the block on the other member, leaving only the third in both the
        // server's blacklist and the list.
        MeJobs.tap(MeJobs.row(list, 0).findViewById(R.id.item_black_list_cancel_tv));

        MeJobs.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(MeApi.state(server.state()).blocked(me.id, other.id));
        assertEquals(1, MeApi.state(server.state()).blacklist.get(me.id).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void settingsBlacklistRowOpensTheBlacklistPage() {
        SettingActivity settings = MeJobs.openSettings(R.id.me_setting_black_list_rl);
        MeJobs.tap(settings.findViewById(R.id.me_setting_black_list_rl));

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing page_index extra fail the check instead of matching by
        // chance.
        assertEquals(10, started.getIntExtra("page_index", -1));
    }

    @Test
    public void reportingAUserSendsTheChosenReasonWithItsPictureAndText() {
        CommActivity activity = MeJobs.openVia(host -> CommActivity.startReportList(host, "1", other.id, null));
        RecyclerView reasons = activity.findViewById(R.id.frag_report_rv);
        // Six reason rows must be laid out as children before one can be tapped.
        MeJobs.waitFor(() -> reasons.getChildCount() == 6);
        MeJobs.tap(MeJobs.row(reasons, 2));                 // 广告骚扰
        MeJobs.idle();

        TextView type = activity.findViewById(R.id.frag_report_content_type_tv);
        assertEquals("广告骚扰", MeJobs.read(type));
        MeJobs.assertCovers(type, reasons);
        // A finger just above the text box lands on the form, not on a reason of the list under it.
        SystemClock.sleep(SafeClickListener.MIN_INTERVAL_MS);
        MeJobs.tapJustAbove(activity.findViewById(R.id.frag_report_content_edt), reasons);
        // Still having one child fragment means the tap did not open another page from a reason
        // underneath.
        assertEquals(1, MeJobs.page(activity).getChildFragmentManager().getFragments().size());
        assertFalse(activity.findViewById(R.id.frag_report_content_commit_tv).isEnabled());   // a picture is required
        RecyclerView pics = activity.findViewById(R.id.frag_report_content_rv);
        MeJobs.tap(MeJobs.row(pics, 0));                    // the "add" tile
        // The photo is taken through the upload dialog that ReportFragment shows, found by the two
        // tags.
        MeJobs.takePhoto(MeJobs.page(activity).getChildFragmentManager().findFragmentByTag("ReportFragment"), "UploadCommDialogFragment");
        // Two items means the taken picture was added beside the add tile.
        MeJobs.waitFor(() -> pics.getAdapter().getItemCount() == 2);
        MeJobs.type(activity.findViewById(R.id.frag_report_content_edt), "总发广告");
        MeJobs.tap(activity.findViewById(R.id.frag_report_content_commit_tv));
        // The list is read live from the server state, so the wait below sees the report once it
        // arrives.
        java.util.List<MeApi.MeState.Report> reports = MeApi.state(server.state()).reports;
        MeJobs.waitFor(() -> !reports.isEmpty());

        assertEquals(other.id, reports.get(0).to);
        assertEquals("总发广告", reports.get(0).content);
        // The pics string is the failure message, so a wrong extension shows the stored value.
        assertTrue(reports.get(0).pics, reports.get(0).pics.endsWith(".jpg"));
    }

    /** A member bound to WeChat unbinds it from the settings. */
    @Test
    public void aBoundWechatIsUnboundFromTheSettings() {
        me.wxOpenid = "wx-" + me.id;
        // Signing in again after setting the openid lets the app load the member as bound.
        MeJobs.signIn(server, me);
        SettingActivity settings = MeJobs.openSettings(R.id.me_setting_bind_wechat_rl);
        MeJobs.waitFor(() -> settings.getString(R.string.remove_bind).contentEquals(
                ((TextView) settings.findViewById(R.id.me_setting_bind_wechat_status_tv)).getText()));
        OnScreen.tap(settings.findViewById(R.id.me_setting_bind_wechat_rl));
        // Confirming in the dialog sends the unbind, after which the server holds an empty openid.
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_sure_no_bg_sure));

        MeJobs.waitFor(() -> me.wxOpenid.isEmpty());
        assertEquals("", me.wxOpenid);
    }

    /** A member binds WeChat from the settings: WeChat (installed here by the test) answers the auth request with a code. */
    @Test
    public void wechatIsBoundFromTheSettings() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's name lets the app treat WeChat as present and send
        // the auth request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        SettingActivity settings = MeJobs.openSettings(R.id.me_setting_bind_wechat_rl);
        OnScreen.tap(settings.findViewById(R.id.me_setting_bind_wechat_rl));
        SendAuth.Resp resp = new SendAuth.Resp();
        // The server issues a code tied to this openid, and the app exchanges that code once it
        // receives the response.
        resp.code = server.state().issueWxCode("wx-openid-7");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Building WXEntryActivity with the serialized response plays WeChat's reply to the auth
        // request.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();

        TextView status = settings.findViewById(R.id.me_setting_bind_wechat_status_tv);
        MeJobs.waitFor(() -> settings.getString(R.string.remove_bind).contentEquals(status.getText()));
        assertEquals("wx-openid-7", me.wxOpenid);
        assertEquals(settings.getString(R.string.remove_bind), MeJobs.read(status));
    }

    /** Turning speed-match invites off in the settings keeps the member out of others' matches. */
    @Test
    public void turningSpeedMatchInvitesOffIsSaved() {
        SettingActivity settings = MeJobs.openSettings(R.id.me_setting_invitation_sw);
        CompoundButton invites = settings.findViewById(R.id.me_setting_invitation_sw);
        MeJobs.idle();
        invites.setChecked(true);
        // Switching on first and waiting for the server to agree makes the later switch-off a real
        // change the app must send.
        MeJobs.waitFor(() -> !HomeApi.noInvites(server.state()).contains(me.id) && invites.isChecked());
        invites.setChecked(false);

        MeJobs.waitFor(() -> HomeApi.noInvites(server.state()).contains(me.id));
        assertTrue(HomeApi.noInvites(server.state()).contains(me.id));
    }

    @Test
    public void hidingFromTheFloatingScreenIsSaved() {
        CommActivity activity = MeJobs.openVia(CommActivity::startHideSetting);
        SwitchMaterial floating = activity.findViewById(R.id.hide_floating_screen_setting_sw);
        // One tap turns the switch on, which the server stores as hide_screen "1".
        MeJobs.tap(floating);

        MeJobs.waitFor(() -> "1".equals(MeApi.state(server.state()).profile(me.id).settings.get("hide_screen")));
        assertEquals("1", MeApi.state(server.state()).profile(me.id).settings.get("hide_screen"));
        assertTrue(floating.isChecked());
    }
}
