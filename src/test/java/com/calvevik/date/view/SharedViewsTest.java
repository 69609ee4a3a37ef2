/*
 * Robolectric tests that put three shared views in a live activity or window and check one visible
 * result for each: the circles the wave view draws, the size the float window takes from saved
 * params, and a tab title's scale after page transforms. The first two tests idle the main looper
 * before checking, so the work queued by setContentView or addView has run. The tab test drives
 * the transformer directly, without a pager.
 */
package com.calvevik.date.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.date.view.float_view.FloatWindowParams;
import com.calvevik.date.view.float_view.FloatWindowView;
import com.calvevik.date.view.tablayout.TabLayoutTextScalePageTransformer;
import com.google.android.material.tabs.TabLayout;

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
        // Runs the layout work that setContentView queued on the main looper, so the view has a
        // size before it draws.
        shadowOf(Looper.getMainLooper()).idle();

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        waves.draw(canvas);
        // ShadowCanvas counts each drawCircle call, so one draw pass must draw exactly one circle.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
    }

    @Test
    public void aFloatWindowTakesTheSavedContentSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowParams saved = new FloatWindowParams();
        saved.screenWidth = 720;
        saved.screenHeight = 1280;
        saved.minWidth = 200;
        saved.maxWidth = 600;
        saved.contentWidth = 300;
        saved.aspectRatio = 1.5f;
        FloatWindowView window = new FloatWindowView(activity, saved);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 0, PixelFormat.TRANSLUCENT);
        // Both sizes start as WRAP_CONTENT, so the numbers asserted below can only have been
        // written into this params object by the view.
        activity.getWindowManager().addView(window, params);
        shadowOf(Looper.getMainLooper()).idle();

        // 300 lies between minWidth 200 and maxWidth 600, so the width stays 300, and the height
        // is 300 × aspectRatio 1.5 = 450.
        assertEquals(300, params.width);
        assertEquals(450, params.height);
    }

    @Test
    public void swipingTowardsATabGrowsItsTitle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabLayout tabs = new TabLayout(activity);
        for (int i = 0; i < 3; i++) {
            tabs.addTab(tabs.newTab().setText("标签" + i));
        }
        TabLayoutTextScalePageTransformer transformer = new TabLayoutTextScalePageTransformer(tabs, 1.2f);
        View page = new View(activity);
        // Tag 1 matches the tab read below, getTabAt(1).
        page.setTag(1);

        transformer.transformPage(page, 0.5f);
        // The position moves from 0.5 to 0.4, towards the tab. The expected 1.12 equals 1 + (1.2 −
        // 1) × (1 − 0.4).
        transformer.transformPage(page, 0.4f);

        ViewGroup tab = tabs.getTabAt(1).view;
        View title = null;
        // Keeps the last TextView child of the tab view. If the tab has none, title stays null and
        // the assert throws a NullPointerException.
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView) {
                title = tab.getChildAt(i);
            }
        }
        assertEquals(1.12f, title.getScaleX(), 0.001f);
    }
}
