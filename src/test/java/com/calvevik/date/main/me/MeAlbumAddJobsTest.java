/*
 * Signs in a new user who already has one album photo and opens the Me tab. The test taps upload
 * and takes a photo through the dialog tagged UploadPicDialogFragment. It then checks that the
 * server's photo list and the album grid both reach two entries, with the new tile showing a
 * picture and the in-audit label.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding an album photo from the Me tab (camera → OSS stand-in → album), against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeAlbumAddJobsTest {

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
    public void aPhotoAddedFromTheMeTabJoinsTheAlbum() {
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        // The photo exists before sign-in, so it should be the album's first row and the upload
        // its second.
        mine.photos.add(new MeApi.MeState.Photo(7, "https://oss.example/photo/a.jpg"));
        MeJobs.signIn(server, me);
        MeFragment tab = MeJobs.openMeTab();
        MeJobs.tap(tab.requireActivity().findViewById(R.id.frag_me_upload_pic_ll));
        MeJobs.takePhoto(tab, "UploadPicDialogFragment");
        RecyclerView album = tab.requireActivity().findViewById(R.id.frag_me_pic_rv);
        // Both counts are polled together because the server's list and the grid's adapter update
        // separately.
        MeJobs.waitFor(() -> mine.photos.size() == 2 && album.getAdapter().getItemCount() == 2);

        assertEquals(2, mine.photos.size());
        MeJobs.row(album, 0);
        // The new photo's tile shows the picture from the URL the app built for the upload.
        ImageView picture = MeJobs.row(album, 1).findViewById(R.id.item_upload_pic_iv);
        // The tile's drawable can arrive after the row itself, so it is polled before the
        // assertion.
        MeJobs.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(OnScreen.shown(picture).getDrawable());
        assertEquals("审核中", OnScreen.read(MeJobs.row(album, 1).findViewById(R.id.item_upload_pic_in_audit_tv)));
    }
}
