/*
 * Shrinks ViewPager2 pages and slides them toward the centre as they move away from it, so side
 * pages sit at the given scale. transformPage finds the owning pager, corrects the position for
 * the pager's left padding, then sets pivot, scale and translation.
 */
package com.calvevik.date.main.me.nobility.transformer;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.transformer.BasePageTransformer;

public class ScaleTransformer extends BasePageTransformer {

    private float scale = 0.85f;

    public ScaleTransformer() {
    }

    public ScaleTransformer(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        ViewPager2 viewPager = findViewPager(page);

        float pagerWidth = viewPager.getPaddingLeft() + viewPager.getPaddingRight();
        float pageWidth = viewPager.getMeasuredWidth() - pagerWidth;

        // Padding lets neighbouring pages show, so this shift makes a page in the padded content
        // area read 0. Example: width 1080 with 100 px padding on each side gives pageWidth 880
        // and a shift of about 0.114.
        position = position - (viewPager.getPaddingLeft() / pageWidth);

        float pageWidths = page.getWidth();
        float pageHeight = page.getHeight();
        // dis is half the width lost to scaling, e.g. 880 * 0.15 / 2 = 66 px at scale 0.85. Left
        // pages move right by it and right pages move left.
        float dis = pageWidths * (1 - scale) / 2;
        page.setPivotX(pageWidths / 2);
        page.setPivotY(pageHeight / 2);
        if (position <= -1) {
            page.setTranslationX(dis);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position <= 1) {

            // scaleFactor is 1 - scale at position 0 and 0 at |position| 1, so the applied scale
            // runs from full size down to scale.
            float scaleFactor = (1 - scale) * Math.abs(1 - Math.abs(position));
            float pageTranslation = -dis * position;
            if (position <= -0.5d) {
                page.setTranslationX(pageTranslation + Math.abs(Math.abs(position) - 0.5f) / 0.5f);
            } else {
                if (position <= 0) {
                    page.setTranslationX(pageTranslation);
                } else if (position >= 0.5d) {
                    page.setTranslationX(pageTranslation - Math.abs(Math.abs(position) - 0.5f) / 0.5f);
                } else {
                    page.setTranslationX(pageTranslation);
                }
            }
            page.setScaleX(scale + scaleFactor);
            page.setScaleY(scale + scaleFactor);
        } else {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(-dis);
        }

    }

    /**
     * Pages live in ViewPager2's internal RecyclerView, so the pager is the grandparent. Any other
     * parent chain throws IllegalStateException.
     */
    private ViewPager2 findViewPager(View view) {
        ViewParent pager = view.getParent();
        ViewParent parent = pager.getParent();
        if (pager instanceof RecyclerView && parent instanceof ViewPager2) {
            return (ViewPager2) parent;
        } else {
            throw new IllegalStateException("Expected the page view to be managed by a ViewPager2 instance.");
        }
    }
}
