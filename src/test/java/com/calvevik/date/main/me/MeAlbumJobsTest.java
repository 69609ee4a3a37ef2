/*
 * Covers two Me-tab flows against the stub server. The avatar test adds MeFragment to a bare
 * activity, taps the avatar and hands the picker tagged UserAvatarDialogFragment a camera result
 * with an 8×8 bitmap. It then polls until the server's avatar ends in .jpg and matches the session
 * user's avatar. The delete test gives the profile photos 7 and 8, signs in and opens
 * PicPreviewActivity at index 0. It confirms the delete in the dialog tagged
 * DelPicBottomDialogFragment and expects only photo 8 to remain.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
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

/** Changing the avatar from the Me tab (camera → OSS stand-in → profile) and deleting an album photo, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeAlbumJobsTest {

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
    public void aNewAvatarIsUploadedAndSavedOnTheProfile() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MeFragment tab = MeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        MeJobs.tap(activity.findViewById(R.id.me_avatar_fl));
        // Idling lets the dialog opened by the tap be added before it is looked up by tag.
        MeJobs.idle();
        DialogFragment picker = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("UserAvatarDialogFragment");
        // The camera result carries the bitmap under the "data" extra.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Calls onActivityResult on the picker directly, as if the camera had returned RESULT_OK.
        picker.onActivityResult(BasePicSelectDialogFragment.REQUEST_CAMERA, Activity.RESULT_OK, shot);
        // The server saves the avatar first; the session's user follows once the app reloads it.
        MeJobs.waitFor(() -> me.avatar.endsWith(".jpg")
                && me.avatar.equals(UserSession.getInstance().getUser().getAvatar()));

        // The avatar value doubles as the failure message, so a wrong path shows up in the report.
        assertTrue(me.avatar, me.avatar.endsWith(".jpg"));
        assertEquals(me.avatar, UserSession.getInstance().getUser().getAvatar());
    }

    @Test
    public void aPhotoDeletedInThePreviewLeavesTheAlbum() {
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        mine.photos.add(new MeApi.MeState.Photo(7, "https://oss.example/photo/a.jpg"));
        mine.photos.add(new MeApi.MeState.Photo(8, "https://oss.example/photo/b.jpg"));
        MeJobs.signIn(server, me);                   // the preview shows the session user's photos
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Index 0 opens the preview on photo 7.
        PicPreviewActivity.launch(host, 0);
        // The intent that the launch started is taken from the host's shadow and used to build the
        // preview activity.
        FragmentActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        MeJobs.tap(preview.findViewById(R.id.act_pic_preview_del_iv));
        MeJobs.idle();
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("DelPicBottomDialogFragment");
        MeJobs.tap(confirm.getDialog().findViewById(R.id.dialog_del_pic_tv));
        // The delete has landed once the server's list drops to one photo.
        MeJobs.waitFor(() -> mine.photos.size() == 1);

        // Photo 8 remains, so the photo at index 0 was the one deleted.
        assertEquals(8, mine.photos.get(0).id);
    }
}
