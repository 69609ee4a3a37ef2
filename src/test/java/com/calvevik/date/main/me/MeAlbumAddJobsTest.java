package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.date.R;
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

/** Adding an album photo from the Me tab (camera → OSS stand-in → album), against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeAlbumAddJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = server.state().addMember("阿杰", 1, 1990, "北京");
        MeJobs.signIn(server, me);
        // The OSS keys of this deployment (the OSS stand-in refuses uploads without keys).
        ServerConfig.ossAccessKeyId = "test-key-id";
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
    public void aPhotoAddedFromTheMeTabJoinsTheAlbum() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MeFragment tab = MeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        activity.findViewById(R.id.frag_me_upload_pic_ll).performClick();
        MeJobs.idle();
        DialogFragment picker = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("UploadPicDialogFragment");
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        picker.onActivityResult(BasePicSelectDialogFragment.REQUEST_CAMERA, Activity.RESULT_OK, shot);
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        MeJobs.waitFor(() -> mine.photos.size() == 1);

        assertEquals(1, mine.photos.size());
    }
}
