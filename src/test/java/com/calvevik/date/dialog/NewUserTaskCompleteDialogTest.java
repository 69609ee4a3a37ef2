/*
 * Shows a new-user task dialog for the text "获得50金币" and collects every metric-affecting span that
 * covers the first digit. It applies those spans to a fresh paint and checks that one of them set
 * a typeface.
 */
package com.calvevik.date.dialog;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A finished new-user task shows its coin count in the number font. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTaskCompleteDialogTest {

    @Test
    public void theCoinCountIsDrawnInTheNumberFont() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserTaskCompleteDialog dialog = new NewUserTaskCompleteDialog(host, "获得50金币");
        dialog.show();

        TextView title = OnScreen.shown(dialog.findViewById(R.id.tv_dialog_task_compete));
        TextPaint paint = new TextPaint();
        // Index 2 of "获得50金币" is the '5', so the range 2 to 3 picks only spans that cover that
        // first digit; each one applies its font to the paint.
        for (MetricAffectingSpan span : ((Spanned) title.getText()).getSpans(2, 3, MetricAffectingSpan.class)) {
            span.updateDrawState(paint);
        }
        // A new TextPaint has a null typeface, so a non-null one means a span over the digit set a
        // font.
        assertNotNull("the digit keeps the default font", paint.getTypeface());
    }
}
