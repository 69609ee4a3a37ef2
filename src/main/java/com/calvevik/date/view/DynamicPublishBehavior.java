/*
 * CoordinatorLayout behaviour that slides its child off the bottom when a nested vertical scroll
 * step consumes more than 20 px in the positive direction, and slides it back when a step consumes
 * more than 20 px the other way. The animating flag stops a second hide from starting while one
 * runs, and the child's visibility records whether it is currently out.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

public class DynamicPublishBehavior extends CoordinatorLayout.Behavior<View> {

    private final Interpolator interpolator;

    private boolean animating = false;

    public DynamicPublishBehavior(Context context, AttributeSet attrs) {
        interpolator = new FastOutSlowInInterpolator();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Any RecyclerView sibling is treated as a dependency.
        if (dependency instanceof RecyclerView) {
            return true;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    /**
     * axes is compared with ==, so only a purely vertical scroll is accepted here; anything else
     * is left to the base class.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // 判断滑动方向
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    // 判断滑动
    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // A step of 25 px hides the child and 15 px does nothing; a step of -25 px shows it only
        // if it is not already visible.
        if (dyConsumed > 20 && !animating && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < -20 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    private void hide(final View view) {
        // Moves the child by its height plus its bottom margin, e.g. 56 + 16 = 72 px, so that it
        // clears the bottom edge entirely.
        ViewCompat.animate(view).translationY(view.getHeight() + getBottomMargin(view))
                .setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        // INVISIBLE marks the child as out, which is what makes the show branch in
                        // onNestedScroll fire.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    private void show(final View view) {
        // Visibility is restored first so that the slide back is drawn; the null listener keeps
        // the hide callbacks off this animation.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0)
                .setInterpolator(interpolator).withLayer().setListener(null)
                .start();
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }

}
