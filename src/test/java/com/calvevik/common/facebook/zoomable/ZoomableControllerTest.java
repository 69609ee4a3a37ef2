/*
 * Robolectric tests of ZoomableController's limits. The scale factor is clamped into the range
 * from 1 to the set maximum, and translation is clamped so the zoomed content keeps covering the
 * view.
 */
package com.calvevik.common.facebook.zoomable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomableControllerTest {

    @Test
    public void zoomStaysBetweenOneAndMax() {
        ZoomableController controller = new ZoomableController();
        controller.setMaxScaleFactor(3f);
        controller.zoom(2f, 50f, 50f);
        assertEquals(2f, controller.getScaleFactor(), 0.001f);
        // Factors past either limit are clamped: 10 ends at the maximum of 3, and 0.01 ends at 1.
        controller.zoom(10f, 50f, 50f);
        assertEquals(3f, controller.getScaleFactor(), 0.001f);
        controller.zoom(0.01f, 50f, 50f);
        assertEquals(1f, controller.getScaleFactor(), 0.001f);
    }

    @Test
    public void panningKeepsTheViewCovered() {
        ZoomableController controller = new ZoomableController();
        // At scale 2 about the origin, the content of a 100-wide view spans 200 pixels, so the x
        // translation must stay between -100 and 0. A +500 pan therefore clamps to 0 and a -500
        // pan to -100.
        controller.zoom(2f, 0f, 0f);
        controller.translate(500f, 500f, 100f, 100f);
        float[] v = new float[9];
        controller.getTransform().getValues(v);
        assertEquals(0f, v[android.graphics.Matrix.MTRANS_X], 0.001f);
        controller.translate(-500f, 0f, 100f, 100f);
        controller.getTransform().getValues(v);
        assertEquals(-100f, v[android.graphics.Matrix.MTRANS_X], 0.001f);
    }
}
