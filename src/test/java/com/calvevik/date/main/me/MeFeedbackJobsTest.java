package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.date.R;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback with a picture, from the settings' feedback row: the picture goes to OSS and its URL with the text. */
@RunWith(RobolectricTestRunner.class)
public class MeFeedbackJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MeJobs.signIn(server, me);
        ServerConfig.ossAccessKeyId = "test-key-id";           // the OSS keys of this deployment
        ServerConfig.ossAccessKeySecret = "test-key-secret";
        StsCache.getInstance().setCachedSts(sts("test-key-id", "test-key-secret"));
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.ossAccessKeyId = "";
        ServerConfig.ossAccessKeySecret = "";
        StsCache.getInstance().setCachedSts(sts("", ""));
    }

    private static StsModel sts(String id, String secret) {
        StsModel m = new StsModel();
        m.AccessKeyId = id;
        m.AccessKeySecret = secret;
        return m;
    }

    @Test
    public void feedbackWithAPictureSendsTheTextAndThePicturesUrl() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        MeJobs.waitFor(() -> settings.findViewById(R.id.me_setting_feedback_rl) != null);
        settings.findViewById(R.id.me_setting_feedback_rl).performClick();
        CommActivity page = MeJobs.open(shadowOf(settings).getNextStartedActivity());
        RecyclerView pics = page.findViewById(R.id.frag_feedback_rv);
        MeJobs.waitFor(() -> pics.getChildCount() == 1);
        pics.getChildAt(0).performClick();                       // the "add" tile
        MeJobs.idle();
        DialogFragment picker = (DialogFragment) MeJobs.page(page).getChildFragmentManager().findFragmentByTag("UploadCommDialogFragment");
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        picker.onActivityResult(BasePicSelectDialogFragment.REQUEST_CAMERA, Activity.RESULT_OK, shot);
        ((EditText) page.findViewById(R.id.dialog_nickname_edt)).setText("举报按钮点不动");
        page.findViewById(R.id.frag_feedback_commit_tv).performClick();
        MeJobs.waitFor(() -> !MeApi.state(server.state()).feedback.isEmpty());

        String sent = MeApi.state(server.state()).feedback.get(0);
        assertTrue(sent, sent.startsWith(me.id + ": 举报按钮点不动 [") && sent.endsWith(".jpg]"));
        assertEquals(1, MeApi.state(server.state()).feedback.size());
    }
}
