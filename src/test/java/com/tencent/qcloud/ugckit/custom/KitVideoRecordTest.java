/*
 * Robolectric tests of the short-video record view. openRecorder puts a fresh view in a new
 * activity and resumes it. recordPart drives one part through the record button's expand animation
 * and then stops it. Recording state is read from the shared RecordManager singleton, so the view
 * field keeps the last opened view and tearDown releases it after every test. The tests mix
 * Thread.sleep with looper idling: the sleeps let real time pass for a part or a finish in
 * progress, and the idling runs what was posted to the main looper.
 */
package com.tencent.qcloud.ugckit.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.tencent.qcloud.ugckit.module.record.RecordManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Recording a short video on the record view: parts, deleting the last part, finishing into a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class KitVideoRecordTest {

    /**
     * Set by openRecorder so tearDown can still release the view when an assertion fails partway
     * through a test.
     */
    private KitVideoRecord view;

    private KitVideoRecord openRecorder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = new KitVideoRecord(activity);
        activity.setContentView(view);
        // View has no onResume lifecycle method of its own, so nothing calls this one unless the
        // test does.
        view.onResume();
        return view;
    }

    /** A tap on the record button expands it; when the animation ends a part is recording. */
    private void recordPart(KitVideoRecord view) throws InterruptedException {
        view.getRecordActionView().startExpandAnimation();
        // One second of fake looper time is expected to let the expand animation end and a part
        // begin recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RecordManager.getInstance().isRecording());
        // A short real wait, so the part spans some time before it is stopped.
        Thread.sleep(30);
        view.getRecordActionView().stopRecording();
        assertFalse(RecordManager.getInstance().isRecording());
    }

    @After
    public void tearDown() {
        if (view != null) {
            // Released after every test because the recording state lives in the shared
            // RecordManager and would otherwise carry into the next test.
            view.release();
        }
    }

    @Test
    public void recordedPartsFinishIntoOneVideo() throws Exception {
        KitVideoRecord view = openRecorder();
        recordPart(view);
        recordPart(view);
        assertEquals(2, RecordManager.getInstance().getPartsManager().getPartsPathList().size());

        // A one-element array lets the lambda store the path, since a local variable captured by a
        // lambda must be effectively final.
        final String[] video = new String[1];
        view.setOnRecordCompleteListener((videoPath, coverPath) -> video[0] = videoPath);
        view.finishRecord();
        // Polls up to 100 times, 20 ms apart, which is about 2 seconds in all. Each round idles
        // the main looper so a completion posted there can run, and the loop ends early once a
        // path has arrived.
        for (int i = 0; i < 100 && video[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(video[0]);
        assertTrue(new File(video[0]).isFile());
    }

    @Test
    public void deleteLastPartKeepsTheEarlierOnes() throws Exception {
        KitVideoRecord view = openRecorder();
        recordPart(view);
        recordPart(view);
        view.deleteLastPart();
        assertEquals(1, RecordManager.getInstance().getPartsManager().getPartsPathList().size());
        view.deleteLastPart();
        assertEquals(0, RecordManager.getInstance().getPartsManager().getPartsPathList().size());
        // With every part gone the idle controls (album, music) come back.
        assertEquals(android.view.View.VISIBLE, view.getMusicView().getVisibility());
    }

    @Test
    public void liftingTheFingerSoonAfterALongPressStopsTheRecording() {
        KitVideoRecord view = openRecorder();
        RecordActionView button = view.getRecordActionView();
        long down = SystemClock.uptimeMillis();
        // postAtTime below takes an uptimeMillis value, so the up event runs when the looper's
        // fake clock reaches it during idleFor.
        long up = down + ViewConfiguration.getLongPressTimeout() + 50;
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger lifts 50 ms into the button's expansion that the long press starts.
        new Handler(Looper.getMainLooper()).postAtTime(
                () -> button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0)), up);
        // Two seconds of fake time cover the posted up event and whatever animation it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(RecordManager.getInstance().isRecording());
    }

    @Test
    public void nothingIsRecordedWithoutAPreview() throws Exception {
        KitVideoRecord view = openRecorder();
        // Stopping first takes the preview away, so the expand animation must not lead to
        // recording. Both the manager and the button are checked.
        view.onStop();
        view.getRecordActionView().startExpandAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(RecordManager.getInstance().isRecording());
        assertFalse(view.getRecordActionView().isRecording());
    }
}
