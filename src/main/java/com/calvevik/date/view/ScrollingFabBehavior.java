/*
 * CoordinatorLayout behaviour that tracks an AppBarLayout and slides a FrameLayout child down as
 * the app bar scrolls up. The offset is proportional to how far the bar has moved relative to a
 * fixed collapse distance. The child is never moved upward.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calvevik.date.R;
import com.google.android.material.appbar.AppBarLayout;

public class ScrollingFabBehavior extends CoordinatorLayout.Behavior {
    private final int collapseDistance;

    public ScrollingFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The collapse distance is read once from a dimension resource in pixels and truncated to
        // an int.
        collapseDistance = (int) context.getResources().getDimension(R.dimen.sw_dp_249);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child is cast to FrameLayout, so this behaviour only works on FrameLayout children.
        return dependsOnAppBar(parent, (FrameLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateForAppBar(parent, (FrameLayout) child, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, FrameLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean translateForAppBar(CoordinatorLayout parent, FrameLayout child, View dependency) {
        if (dependency instanceof AppBarLayout) {


            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            float distanceToScroll = child.getHeight() + fabBottomMargin;
            // The app bar's y becomes negative as it scrolls up, which makes the ratio negative
            // and the translation positive. With a child 56 px tall and a 16 px margin, y =
            // -collapseDistance/2 moves the child down 36 px, and y = -collapseDistance moves it
            // the full 72 px.
            float ratio = dependency.getY() / collapseDistance;
            float xTranslation = -distanceToScroll * ratio;

            // Negative results occur when the bar sits below its origin and are clamped to 0.
            child.setTranslationY(xTranslation < 0 ? 0 : xTranslation);
        }

        // Returns true even when the dependency is not an AppBarLayout.
        return true;
    }
}
