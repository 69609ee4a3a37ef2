/*
 * Drives the start-live screen against the stub server as a signed-in anchor and checks what each
 * choice on it leaves on the server or starts next. setUp signs the anchor in, names the session's
 * user, marks the first-time guide as seen and grants camera and audio permissions. As a result,
 * tests reach the screen with only the location prompt in the way. open() dismisses that prompt,
 * while launch() leaves it for tests that need the plain start. Results are read back through
 * roomOfAnchor and LiveSettingApi under the state's lock.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvevik.date.main.live.LiveJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.LiveGuideDialog;
import com.calvevik.date.dialog.OpenLocationDialog;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.LiveSettingApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Preparing and starting a live (job 5): the title typed names the room; without a real name it does not open. */
@RunWith(RobolectricTestRunner.class)
public class StartLiveJobsTest {

    private StubServer server;
    private StubState.User anchor;
    private UserInfo info;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        anchor = server.state().addMember("主播", 2, 1998, "杭州");
        LiveJobs.signIn(server, anchor);
        PreferenceStore.putString("agora_uid", anchor.uniqueId);
        // Tests set is_identified on this session user to choose whether the real-name check
        // passes.
        info = UserSession.getInstance().getUser();
        info.setName(anchor.nickname);
        // The first-time guide was seen before.
        PreferenceStore.setString(anchor.id + "start_live_GUIDE_setting_theme", "1");
        // These are granted up front, so checks for camera, audio and storage come back granted.
        // Location is left out, so the location prompt still shows unless a test grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        // Releases the live SDK before the server stops, undoing startLiveSdk from setUp.
        LiveManager.getInstance().release();
        server.stop();
    }

    /** Opens the start screen as the "go live" button does. */
    private StartLiveFaceUnityActivity launch() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StartLiveFaceUnityActivity.start(home, true, true, anchor.id, "0", 0, "0");
        // start() only hands an intent to the home activity. Taking that intent from the shadow
        // and building the activity from it gives the screen the same extras a real launch would.
        return Robolectric.buildActivity(StartLiveFaceUnityActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    /** Opens the start screen and skips the location prompt. */
    private StartLiveFaceUnityActivity open() {
        StartLiveFaceUnityActivity activity = launch();
        // The prompt may appear only after setup returns, so the test waits for its close button
        // before tapping it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_close) != null);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_close));
        return activity;
    }

    /**
     * Returns null while the anchor has no room, which the voice and real-name tests rely on.
     */
    private LiveApi.Room roomOfAnchor() {
        synchronized (server.state()) {
            return LiveApi.of(server.state()).roomOf(anchor.id);
        }
    }

    @Test
    public void aVerifiedAnchorOpensAVideoLiveNamedByTheTitle() {
        // A value of 1 marks the user as verified so the open goes through.
        // withoutARealNameTheLiveDoesNotOpen uses 0.
        info.setIs_identified(1);
        StartLiveFaceUnityActivity activity = open();
        OnScreen.shown((EditText) activity.findViewById(R.id.et_start_live_title)).setText("今晚唱歌");
        OnScreen.tap(activity.findViewById(R.id.btn_start_live_open_live));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("今晚唱歌", roomOfAnchor().title);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2, room.getIntExtra("live-tab", 0));
        assertEquals(roomOfAnchor().id, room.getIntExtra("id", 0));
    }

    /** With location allowed, the device's fix (the start's setting) is the place the live opens at. */
    @Test
    public void withALocationFixTheLiveOpensAtTheDevicesCity() {
        info.setIs_identified(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The expected city is the fourth comma-separated field of the system property read here,
        // and the test waits until the position label shows it.
        String city = System.getProperty("amap.standin.location").split(",")[3];
        // Uses launch rather than open: with location granted, the test waits on the position
        // label instead of dismissing a prompt.
        StartLiveFaceUnityActivity activity = launch();
        TextView place = activity.findViewById(R.id.tv_start_live_position);
        waitFor(() -> city.equals(place.getText().toString()));
        assertEquals(city, OnScreen.read(place));

        OnScreen.tap(activity.findViewById(R.id.btn_start_live_open_live));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(roomOfAnchor());
        // The city shown on screen must also be what the server keeps as the anchor's live-setting
        // address.
        assertEquals(city, LiveSettingApi.of(server.state(), anchor.id).address);
    }

    /** A voice live takes the theme picked from the server's voice themes. */
    @Test
    public void aVoiceLiveOpensWithThePickedTheme() {
        info.setIs_identified(1);
        StartLiveFaceUnityActivity activity = open();
        OnScreen.tap(activity.findViewById(R.id.ll_start_live_voice_room_live));
        RecyclerView themes = activity.findViewById(R.id.rv_start_live_topic);
        // The theme list fills asynchronously. It is ready once it holds as many items as the
        // server's voiceThemes list.
        waitFor(() -> themes.getAdapter().getItemCount() == LiveApi.of(server.state()).voiceThemes.size());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) themes.getAdapter();
        // Calls the adapter's registered item-click listener for position 1, so the assertions
        // below expect voiceThemes.get(1) as the room's theme.
        adapter.getOnItemClickListener().onItemClick(adapter, themes, 1);
        OnScreen.tap(activity.findViewById(R.id.btn_start_live_open_live));
        // No started activity is checked here, so the room appearing on the server marks the open
        // as done.
        waitFor(() -> roomOfAnchor() != null);

        assertEquals(5, roomOfAnchor().type);
        assertEquals(LiveApi.of(server.state()).voiceThemes.get(1), roomOfAnchor().theme);
    }

    /** A first live: the guide, then the cover's highlight, then the location prompt, whose button asks for location. */
    @Test
    public void theFirstLiveGuidesThenAsksForLocation() {
        // A value of "0" makes this launch show the first-time guide. The assertion at the end
        // expects the flow to have stored "1".
        PreferenceStore.setString(anchor.id + "start_live_GUIDE_setting_theme", "0");
        StartLiveFaceUnityActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveGuideDialog);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_i_know));
        // The cover's highlight goes with a tap on the cover.
        View head = OnScreen.shown(activity.findViewById(R.id.img_start_live_head));
        int[] at = new int[2];
        head.getLocationInWindow(at);
        // Sends a real down and up at the cover's centre in window coordinates, dispatched to the
        // decor view. The tap therefore lands on whatever is drawn on top at that point.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + head.getWidth() / 2f, at[1] + head.getHeight() / 2f, 0));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenLocationDialog);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_open));

        assertEquals("1", PreferenceStore.getString(anchor.id + "start_live_GUIDE_setting_theme", "0"));
        // Location was not granted in setUp, so the prompt's button has to ask for it, and that
        // shows up as the last permission request.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void withoutARealNameTheLiveDoesNotOpen() {
        info.setIs_identified(0);
        StartLiveFaceUnityActivity activity = open();
        OnScreen.tap(activity.findViewById(R.id.btn_start_live_open_live));
        // The verification dialog is found by its fragment tag, and roomOfAnchor staying null
        // shows that no room was created.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("LiveVerifieDialogFragment") != null);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LiveVerifieDialogFragment"));
        assertNull(roomOfAnchor());
    }

    @Test
    public void aPoorLastMileReportShowsTheNetworkHintAndAnExcellentOneNone() {
        StartLiveFaceUnityActivity activity = open();
        // Runs the work open() left queued before checking that no network hint is showing.
        ShadowLooper.idleMainLooper();
        // The stand-in engine already reported QUALITY_EXCELLENT when the probe started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof IKnowDialog);

        // Calls the screen's quality callback directly with QUALITY_BAD. The idle after it lets
        // the posted dialog show.
        activity.onLastmileQuality(io.agora.rtc.Constants.QUALITY_BAD);
        ShadowLooper.idleMainLooper();

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof IKnowDialog && hint.isShowing());
        assertEquals(activity.getString(R.string.start_live_network_delay_hint),
                OnScreen.read(hint.findViewById(R.id.tv_common_i_know_content)));
    }

    @Test
    public void theBeautyButtonOpensThePanelButWithoutTheAuthPackFaceUnityStaysOff() {
        StartLiveFaceUnityActivity activity = open();
        OnScreen.tap(activity.findViewById(R.id.ll_start_live_open_beauty));
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BeautyDialogFragment"));
        // The panel fragment is added even though FURenderer reports no authorization.
        assertFalse(com.faceunity.nama.FURenderer.isAuthorized());
    }
}
