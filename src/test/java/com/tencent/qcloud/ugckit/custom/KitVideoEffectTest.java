/*
 * Robolectric tests of the edit screen's effect view opened on its motion page. Each test writes a
 * three-byte file as the source video and registers it with the shared EffectManager. It then
 * seeds a singleton manager with a choice from an earlier visit, taps close or save through
 * HomeJobs, and checks that the earlier choice survived. The managers are process-wide singletons,
 * so tearDown resets the time effect and releases EffectManager to keep state from leaking between
 * tests. Each tap is followed by idling the main looper, so the posted click and fragment work
 * finishes before the asserts.
 */
package com.tencent.qcloud.ugckit.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.home.HomeJobs;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.editer.EffectInfo;
import com.tencent.qcloud.ugckit.custom.editer.fragment.MotionFragment;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.motion.MotionEffectManager;
import com.tencent.qcloud.ugckit.module.effect.time.TimeEffectManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The effects page of the edit screen: the motion page opens over the video and close puts back what was set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class KitVideoEffectTest {

    @After
    public void tearDown() {
        // Without this, the reverse effect set by the first test would still be current in the
        // singleton when the next test starts.
        TimeEffectManager.getInstance().setCurrentEffect(TimeEffectManager.EFFECT_NONE, 0);
        EffectManager.getInstance().release();
    }

    @Test
    public void closingTheMotionPageKeepsTheEarlierTimeEffect() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit_source.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        EffectManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The three bytes are not a real video; the test only needs setVideoPath to accept the
        // path and return true.
        assertTrue(EffectManager.getInstance().setVideoPath(video.getPath()));
        // Reverse was chosen on an earlier visit.
        TimeEffectManager.getInstance().setCurrentEffect(TimeEffectManager.EFFECT_REVERSE, 0);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KitVideoEffect view = new KitVideoEffect(activity);
        activity.setContentView(view);
        view.setEffectType(KitVideoEffect.TYPE_MOTION);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getCurrentFragment() instanceof MotionFragment);

        HomeJobs.tap(activity, R.id.frag_motion_close_iv);
        shadowOf(Looper.getMainLooper()).idle();

        // Reverse must still be current, so closing the page without saving leaves the earlier
        // visit's choice in place.
        assertEquals(TimeEffectManager.EFFECT_REVERSE, TimeEffectManager.getInstance().getCurrentEffect());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingTheMotionPageKeepsTheEffectsSavedBefore() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit_source.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        EffectManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(EffectManager.getInstance().setVideoPath(video.getPath()));
        // A motion effect was saved on an earlier visit.
        EffectInfo earlier = new EffectInfo();
        earlier.endTimeMs = 1000;
        // A list of one lets the assert below tell a kept list (1) from a cleared one (0) or one
        // with the entry added again (2).
        MotionEffectManager.getInstance().setEffectList(Collections.singletonList(earlier));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KitVideoEffect view = new KitVideoEffect(activity);
        activity.setContentView(view);
        view.setEffectType(KitVideoEffect.TYPE_MOTION);
        shadowOf(Looper.getMainLooper()).idle();

        HomeJobs.tap(activity, R.id.frag_motion_save_iv);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, MotionEffectManager.getInstance().getEffectList().size());
    }
}
