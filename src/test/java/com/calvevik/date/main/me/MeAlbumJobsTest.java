package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the avatar and adding an album photo from the Me tab (camera → OSS stand-in → profile/album) and deleting an album photo, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeAlbumJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
        MeJobs.setOssKeys();
    }

    @After
    public void tearDown() {
        server.stop();
        MeJobs.clearOssKeys();
    }

    @Test
    public void aNewAvatarIsUploadedAndSavedOnTheProfile() {
        MeFragment tab = MeJobs.openMeTab();
        tab.requireActivity().findViewById(R.id.me_avatar_fl).performClick();
        MeJobs.idle();
        MeJobs.takePhoto(tab, "UserAvatarDialogFragment");
        MeJobs.waitFor(() -> me.avatar.endsWith(".jpg"));

        assertTrue(me.avatar, me.avatar.endsWith(".jpg"));
        assertEquals(me.avatar, UserSession.getInstance().getUser().getAvatar());
    }

    @Test
    public void aPhotoAddedFromTheMeTabJoinsTheAlbum() {
        MeFragment tab = MeJobs.openMeTab();
        tab.requireActivity().findViewById(R.id.frag_me_upload_pic_ll).performClick();
        MeJobs.idle();
        MeJobs.takePhoto(tab, "UploadPicDialogFragment");
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        MeJobs.waitFor(() -> mine.photos.size() == 1);

        assertEquals(1, mine.photos.size());
    }

    @Test
    public void aPhotoDeletedInThePreviewLeavesTheAlbum() {
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        mine.photos.add(new MeApi.MeState.Photo(7, "https://oss.example/photo/a.jpg"));
        MeJobs.signIn(server, me);                   // the preview shows the session user's photos
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PicPreviewActivity.launch(host, 0);
        FragmentActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.act_pic_preview_del_iv).performClick();
        MeJobs.idle();
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("DelPicBottomDialogFragment");
        confirm.getDialog().findViewById(R.id.dialog_del_pic_tv).performClick();
        MeJobs.waitFor(mine.photos::isEmpty);

        assertTrue(mine.photos.isEmpty());
    }
}
