/*
 * Tests of the background-music downloader fed local file: URIs. One test copies a real file into
 * a bgm folder that does not exist yet, and the other points at a file that does not exist. A
 * Recorder listener stays registered on the singleton for the length of each download and counts
 * down a latch on success or failure. This lets the test wait up to five seconds for a result that
 * may arrive on another thread. Each test checks that the position passed to download comes back
 * unchanged in the callback.
 */
package com.tencent.qcloud.ugckit.custom.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qcloud.ugckit.module.effect.bgm.BgmInfo;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background music downloads: listeners hear the result with the list position they started for. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final class Recorder implements BgmManager.BgmListener {
        /**
         * One count: the first success or failure releases the waiting test. Later callbacks would
         * change the fields but not the latch.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * No test passes -1, so a position still at -1 shows that no callback arrived.
         */
        int position = -1;
        String path;
        String error;

        @Override
        public void onBgmList(ArrayList<BgmInfo> list) {
        }

        @Override
        public void onBgmDownloadSuccess(int position, String filePath) {
            this.position = position;
            path = filePath;
            done.countDown();
        }

        @Override
        public void onDownloadFail(int position, String errorMsg) {
            this.position = position;
            error = errorMsg;
            done.countDown();
        }

        @Override
        public void onDownloadProgress(int position, int progress) {
        }
    }

    @Test
    public void downloadedMusicIsSavedAndReported() throws Exception {
        byte[] song = "ID3 fake song bytes".getBytes("UTF-8");
        File source = tmp.newFile("song.mp3");
        Files.write(source.toPath(), song);
        // The bgm folder is not created here, so download must create it before it can write the
        // file.
        File dir = new File(tmp.getRoot(), "bgm");
        Recorder recorder = new Recorder();
        MusicDownloadManager.getInstance().addCallback(recorder);
        try {
            MusicDownloadManager.getInstance().download("rain.mp3", dir.getPath(), source.toURI().toString(), 4);
            assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        } finally {
            // Removed in finally, so a timed-out or failing test leaves no listener on the
            // singleton for the next test.
            MusicDownloadManager.getInstance().removeCallback(recorder);
        }
        assertEquals(4, recorder.position);
        assertNotNull(recorder.path);
        // The file is named after download's first argument, and its bytes must equal the source's
        // exactly.
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "rain.mp3").toPath()));
    }

    @Test
    public void aMissingSourceReportsTheFailure() throws Exception {
        Recorder recorder = new Recorder();
        MusicDownloadManager.getInstance().addCallback(recorder);
        try {
            String missing = new File(tmp.getRoot(), "none.mp3").toURI().toString();
            MusicDownloadManager.getInstance().download("none.mp3", tmp.getRoot().getPath(), missing, 2);
            assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        } finally {
            MusicDownloadManager.getInstance().removeCallback(recorder);
        }
        assertEquals(2, recorder.position);
        assertNotNull(recorder.error);
    }
}
