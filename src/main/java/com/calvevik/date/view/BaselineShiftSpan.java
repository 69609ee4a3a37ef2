/*
 * Text span that shifts its characters vertically by a fraction of the font ascent, and applies
 * the same shift when measuring and when drawing.
 */
package com.calvevik.date.view;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class BaselineShiftSpan extends MetricAffectingSpan {

    /**
     * Half the ascent is used when the no-argument constructor is called.
     */
    double shiftRatio = 0.5;

    public BaselineShiftSpan(){

    }

    public BaselineShiftSpan(double defaultRatio){
        this.shiftRatio = defaultRatio;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Ascent is negative, so a positive ratio raises the text; ascent -40 with ratio 0.5 adds
        // -20 to the baseline shift.
        textPaint.baselineShift += (int) (textPaint.ascent() * shiftRatio);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.baselineShift += (int) (textPaint.ascent() * shiftRatio);
    }

}
