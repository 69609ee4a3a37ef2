/*
 * Tests the anchor application form in a fragment hosted by a bare activity, backed by a stub
 * server. Photo slots are filled by handing a camera result straight to the upload dialog, since
 * no camera runs. One test checks when the submit button is enabled. The other submits and polls
 * the server state until the application is stored and the activity finishes.
 */
package com.calvevik.date.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;
import com.calvevik.date.view.dialog.UploadCommDialogFragment;
import com.calvevik.stubserver.LiveApplyApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Applying to become an anchor: the form's submit rule, and a complete application reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyLiveFragmentTest {

    private StubServer server;
    private StubState state;
    private StubState.User user;
    private FragmentActivity activity;
    private ApplyLiveFragment fragment;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        state = server.state();
        user = state.addMember("想当主播", 2, 1997, "南京");
        // The state's monitor is held here too, the same lock the polling loop takes when it reads
        // the stored applications.
        synchronized (state) {
            PreferenceStore.putString("access_token", state.login(user));
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = ApplyLiveFragment.newInstance();
        // commitNow creates the fragment's view at once, so view() can find fields right after
        // setUp.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Picks a photo for one of the ID card slots through the upload dialog (a camera shot). */
    private void pickPhoto(int slotId) {
        OnScreen.tap(view(slotId));
        // Running pending transactions makes the dialog the tap just showed findable by tag right
        // away.
        fragment.getChildFragmentManager().executePendingTransactions();
        UploadCommDialogFragment dialog = (UploadCommDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("UploadCommDialogFragment");
        assertNotNull(dialog);
        // An 8×8 bitmap under "data" stands in as the shot a camera would return.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        dialog.onActivityResult(BasePicSelectDialogFragment.REQUEST_CAMERA, Activity.RESULT_OK, shot);
        idle();
    }

    /**
     * Fills a valid name, an 18-character ID number and both photos, and leaves every type
     * unselected.
     */
    private void fillAll() {
        ((EditText) view(R.id.et_input_real_name)).setText("王小明");
        ((EditText) view(R.id.et_input_card_id)).setText("32010219970101123X");
        pickPhoto(R.id.rl_two);
        pickPhoto(R.id.rl_three);
    }

    @Test
    public void submitWaitsForNameIdBothPhotosAndAType() {
        View submit = view(R.id.btn_submit);
        ((EditText) view(R.id.et_input_real_name)).setText("王小明");
        ((EditText) view(R.id.et_input_card_id)).setText("320102199701");
        pickPhoto(R.id.rl_two);
        pickPhoto(R.id.rl_three);
        OnScreen.tap(view(R.id.tv_apply_type_personal));
        // The ID number is too short.
        assertFalse(submit.isEnabled());

        ((EditText) view(R.id.et_input_card_id)).setText("32010219970101123X");
        assertTrue(submit.isEnabled());

        // Deselecting the only type disables it again (after the double-click guard's 500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        OnScreen.tap(view(R.id.tv_apply_type_personal));
        assertFalse(submit.isEnabled());
    }

    @Test
    public void aCompleteApplicationIsSentWithBothPhotosAndOpensTheSubmittedPage() {
        fillAll();
        OnScreen.tap(view(R.id.tv_apply_type_voice_chat));
        assertTrue(view(R.id.btn_submit).isEnabled());

        OnScreen.tap(view(R.id.btn_submit));
        // Polls for up to 8 s until the server holds an application for this user and the activity
        // is finishing, or the thread is interrupted.
        LiveApplyApi.AnchorApply apply = null;
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (state) {
                apply = LiveApplyApi.of(state).anchorApplies.get(user.id);
            }
            if (apply != null && activity.isFinishing()) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertNotNull(apply);
        assertEquals("王小明", apply.realName);
        // Picking the voice-chat type is sent as "3".
        assertEquals("3", apply.types);
        assertFalse(apply.idcardFront.isEmpty());
        assertFalse(apply.idcardBack.isEmpty());
        // Front and back are sent as separate uploads, so they must differ.
        assertFalse(apply.idcardFront.equals(apply.idcardBack));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().endsWith(".CommActivity"));
    }
}
