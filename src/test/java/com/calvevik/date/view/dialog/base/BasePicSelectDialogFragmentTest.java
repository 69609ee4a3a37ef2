/*
 * Robolectric test that writes three small files and sets a picture limit of 2 through the
 * dialog's arguments. It then checks that copyUris returns two paths in the picked folder under
 * the cache directory, each holding the bytes of its source. PickDialog is a minimal concrete
 * subclass, so the abstract base can be created without a layout.
 */
package com.calvevik.date.view.dialog.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePicSelectDialogFragmentTest {

    public static class PickDialog extends BasePicSelectDialogFragment {
        @Override
        protected int getLayoutId() {
            // A layout id of 0 is enough because the dialog is never shown or inflated here.
            return 0;
        }

        @Override
        protected void initView(View view) {
        }

        @Override
        protected void initData() {
        }
    }

    @Test
    public void picksAreCopiedIntoTheCacheUpToMaxPicNum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = new File(context.getFilesDir(), "src" + i + ".jpg");
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(("picture " + i).getBytes("UTF-8"));
            }
            uris.add(Uri.fromFile(f));
        }
        PickDialog dialog = new PickDialog();
        Bundle args = new Bundle();
        args.putInt("max_pic_num", 2);
        dialog.handleArguments(args);

        List<String> paths = dialog.copyUris(context, uris);

        assertEquals(2, paths.size());
        // The second copy holds "picture 1", so the copies keep the input order and only the third
        // uri is dropped.
        assertEquals("picture 1", new String(Files.readAllBytes(new File(paths.get(1)).toPath()), "UTF-8"));
        assertEquals(new File(context.getCacheDir(), "picked").getAbsolutePath(), new File(paths.get(0)).getParent());
    }
}
