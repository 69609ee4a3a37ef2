/*
 * Checks that the user share card and the group QR card each close after their WeChat-friends
 * button is tapped. The setup writes a real 40×40 PNG into the cache directory and passes its path
 * as the avatar, so the image loader decodes a local file. The tap result is polled for up to 5 s
 * while the main looper is drained. Glide's singleton is torn down after each test.
 */
package com.calvevik.date.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing a picture card to WeChat: the card is captured with the avatar loaded, then the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class SharePictureDialogTest {

    private FragmentActivity host;
    private String avatar;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File file = new File(host.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The blank ARGB bitmap is saved as a lossless PNG, so the avatar path points at a
            // decodable file rather than a network URL.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        avatar = file.getPath();
    }

    @After
    public void tearDown() {
        // Tearing down Glide's process-wide instance keeps loads and caches from one test out of
        // the next; the idle call then runs whatever the teardown posted.
        Glide.tearDown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharingAUserCardToWeChatFriendsCloses() throws Exception {
        SharePictureDialog dialog = new SharePictureDialog(host, avatar, "小雨", "7");
        assertClosesAfterTapping(dialog, R.id.tv_user_detail_share_wechat_friends);
    }

    @Test
    public void sharingAGroupCardToWeChatFriendsCloses() throws Exception {
        // The argument order differs from the user card: here the name comes before the avatar
        // path.
        GroupQrcodeDialog dialog = new GroupQrcodeDialog(host, "周末爬山", avatar, "9");
        assertClosesAfterTapping(dialog, R.id.tv_group_qrcode_share_wechat_friends);
    }

    private static void assertClosesAfterTapping(Dialog dialog, int button) throws InterruptedException {
        dialog.show();
        OnScreen.tap(dialog.findViewById(button));
        // Capture and sharing finish asynchronously, so closing is polled rather than asserted
        // right after the tap.
        long end = System.currentTimeMillis() + 5000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(dialog.isShowing());
    }
}
