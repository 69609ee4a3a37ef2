/*
 * Sends feedback with one picture from the settings feedback row. The picture list starts with
 * only the add tile, a camera shot is handed to the picture dialog, and then the text and picture
 * are submitted. The StubServer records each feedback as one string, which is checked for the
 * member id, the typed text and a .jpg URL.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback with a picture, from the settings' feedback row: the picture goes to OSS and its URL with the text. */
@RunWith(RobolectricTestRunner.class)
public class MeFeedbackJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackWithAPictureSendsTheTextAndThePicturesUrl() {
        // openSettings returns only once the feedback row exists.
        SettingActivity settings = MeJobs.openSettings(R.id.me_setting_feedback_rl);
        MeJobs.tap(settings.findViewById(R.id.me_setting_feedback_rl));
        CommActivity page = MeJobs.open(shadowOf(settings).getNextStartedActivity());
        RecyclerView pics = page.findViewById(R.id.frag_feedback_rv);
        // One child means the add tile alone, before any picture.
        MeJobs.waitFor(() -> pics.getChildCount() == 1);
        MeJobs.tap(MeJobs.row(pics, 0));                       // the "add" tile
        MeJobs.idle();
        // The bitmap goes straight into the dialog's onActivityResult as a camera result, in place
        // of a real camera.
        MeJobs.takePhoto(MeJobs.page(page), "UploadCommDialogFragment");
        // Two items means the new picture plus the add tile.
        MeJobs.waitFor(() -> pics.getAdapter().getItemCount() == 2);
        MeJobs.row(pics, 1);
        MeJobs.type(page.findViewById(R.id.dialog_nickname_edt), "举报按钮点不动");
        MeJobs.tap(page.findViewById(R.id.frag_feedback_commit_tv));
        MeJobs.waitFor(() -> !MeApi.state(server.state()).feedback.isEmpty());

        String sent = MeApi.state(server.state()).feedback.get(0);
        // The stored string must read as the member id, a colon, the text, then the bracketed
        // picture URL ending in .jpg.
        assertTrue(sent, sent.startsWith(me.id + ": 举报按钮点不动 [") && sent.endsWith(".jpg]"));
        // Exactly one entry means the commit was sent once.
        assertEquals(1, MeApi.state(server.state()).feedback.size());
    }
}
