/*
 * Text view that paints its glyphs with a diagonal two-colour gradient sized to its current
 * bounds, plus a drop shadow that is set once.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvevik.date.R;

public class DoubleHitTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Guards the shadow so that later size changes leave it untouched.
     */
    private boolean shadowApplied;

    public DoubleHitTextView(@NonNull Context context) {
        this(context, null);
    }

    public DoubleHitTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleHitTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        TextPaint paint = getPaint();

        if (!shadowApplied) {
            shadowApplied = true;
            // 阴影只设置一次
            setShadowLayer(1, 2.2f, 2.2f,
                    getResources().getColor(R.color.color_FEA828));
        }

        // The gradient runs from the top-left (0,0) to the bottom-right (w,h) with CLAMP, and is
        // rebuilt on every size change so that it always spans the view. A 200x50 view gets a
        // 200x50 diagonal.
        Shader shader = new LinearGradient(0, 0, w, h,
                getResources().getColor(R.color.color_yellow_fee827),
                getResources().getColor(R.color.color_yellow_fc9c0b),
                Shader.TileMode.CLAMP);

        paint.setShader(shader);
    }
}
