package com.calvevik.date.view;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;

/**
 * Ignores position and, on every transformPage call for every attached page, restarts the
 * custom_viewpager_transformer animation on it, loaded with the application context.
 */
public class CustomViewPagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.startAnimation(
                AnimationUtils.loadAnimation(
                        MainApplication.getInstance().getApplicationContext(),
                        R.anim.custom_viewpager_transformer));
    }
}
