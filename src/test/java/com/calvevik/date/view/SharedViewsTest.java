package com.calvevik.date.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared views doing their job once placed where the app puts them. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    @Test
    public void aWaveViewOnScreenSpreadsAWave() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveView2 waves = new WaveView2(activity);
        activity.setContentView(waves);
        shadowOf(Looper.getMainLooper()).idle();

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        waves.draw(canvas);
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
    }
}
