/*
 * Builds SettingActivity under Robolectric against a stub server with a freshly signed-in member
 * and checks what its rows do. open() builds the activity, waits for its exit row and stores the
 * activity in the field that tap() uses, so each test calls open() before tapping. tap() returns
 * the intent the row fired, which lets tests check its target class and extras without launching
 * it.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;


import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.me.setting.BeautySettingActivity;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub (SettingActivity → SettingFragment): upgrade check, support chat, legal pages, beauty preview. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsHubJobsTest {

    private StubServer server;
    /**
     * Set by open() and read by tap(), so it is null until open() has run.
     */
    private SettingActivity settings;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingActivity open() {
        settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        MeJobs.waitFor(() -> settings.findViewById(R.id.me_setting_exit_tv) != null);
        return settings;
    }

    private Intent tap(int rowId) {
        MeJobs.tap(settings.findViewById(rowId));
        // Pops the next started intent, so each call sees only the activity fired by its own tap,
        // or null if there was none.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void aNewerReleaseOnTheServerIsOfferedFromTheUpgradeRow() {
        StubState.Version v = new StubState.Version();
        // Integer.MAX_VALUE outranks any installed versionCode, so this release always counts as
        // newer.
        v.versionCode = Integer.MAX_VALUE;
        v.version = "9.9.9";
        v.desc = "修复问题";
        v.appUrl = "https://download.example/app.apk";
        v.size = "30";
        server.state().versions.add(v);
        open();
        TextView hint = settings.findViewById(R.id.upgrade_hint_tv);
        MeJobs.waitFor(() -> settings.getString(R.string.new_version).contentEquals(hint.getText()));
        assertEquals(settings.getString(R.string.new_version), MeJobs.read(hint));

        MeJobs.tap(settings.findViewById(R.id.me_setting_check_upgrade_rl));
        // Tapping the upgrade row shows a dialog offering the release.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void supportAndLegalRowsOpenTheirPages() {
        open();
        Intent chat = tap(R.id.me_setting_contact_cs_rl);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The support chat opens with a fixed account id.
        assertEquals("t88888888", chat.getStringExtra("chat_id"));
        Intent privacy = tap(R.id.user_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ApiUrls.privacyPolicyUrl, privacy.getStringExtra("url"));
        assertEquals(ApiUrls.userAgreementUrl, tap(R.id.user_agreement_tv).getStringExtra("url"));
    }

    @Test
    public void beautyPreviewOpensButWithoutTheAuthPackFaceUnityStaysOff() {
        open();
        Intent beauty = tap(R.id.me_setting_beauty_rl);
        assertEquals(BeautySettingActivity.class.getName(), beauty.getComponent().getClassName());
        // The permissions are granted after the intent is captured but before the beauty page is
        // built from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautySettingActivity page = Robolectric.buildActivity(BeautySettingActivity.class, beauty).setup().get();
        MeJobs.tap(page.findViewById(R.id.ll_start_live_open_beauty));
        // Idling lets the dialog fragment commit before it is looked up by tag.
        MeJobs.idle();

        assertTrue(page.getSupportFragmentManager().findFragmentByTag("BeautyDialogFragment") != null);
        // Without the auth pack the renderer reports itself unauthorized, even though the preview
        // dialog opened.
        assertFalse(com.faceunity.nama.FURenderer.isAuthorized());
    }
}
