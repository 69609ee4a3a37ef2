/*
 * Fades banner pages by their offset from the centre: the centred page is opaque, alpha falls
 * linearly to the minimum alpha one page away, and it stays there beyond.
 */
package com.calvevik.date.main.me.nobility.transformer;

import android.view.View;

import com.youth.banner.transformer.BasePageTransformer;

public class AlphaTransformer extends BasePageTransformer {

    private float alpha = 0.5F;//两侧页面的最小透明度

    public AlphaTransformer() {
    }

    public AlphaTransformer(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            page.setAlpha(alpha);
        } else if (position <= 1)// [-1,1]
        {
            if (position < 0) {
                // With alpha 0.5 and position -0.5 this gives 0.5 + 0.5 * 0.5 = 0.75, and position
                // 0 gives 1.
                float factor = alpha + (1 - alpha) * (1 + position);
                page.setAlpha(factor);
            } else {
                float factor = alpha + (1 - alpha) * (1 - position);
                page.setAlpha(factor);
            }
        } else { // (1,+Infinity]
            page.setAlpha(alpha);
        }
    }
}
