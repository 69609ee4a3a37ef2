/*
 * Nested-scroll parent that collapses a header, made of a category list, a divider and a tab row,
 * before letting the inner RecyclerView scroll, and splits upward flings between itself and that
 * list. scrollRange, the header's total height, is computed lazily on the first nested pre-scroll
 * or fling that finds it at 0 or less. Fling distances and velocities use a spline deceleration
 * model whose two helpers invert each other, so a velocity can be sized to cover an exact
 * distance.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;

public class BGMNestedScrollView extends NestedScrollView {

    /**
     * About 2.358; this is the exponent that ties fling velocity to distance in the spline model.
     */
    private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private final float physicalCoeff;
    private final float scrollFriction = ViewConfiguration.getScrollFriction();
    private RecyclerView categoryRecyclerView;
    private RecyclerView recyclerView;
    private View divider;
    private LinearLayout tabLayout;
    private int scrollRange;

    public BGMNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public BGMNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGMNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // With density 3, this is 480 × 386.0878 × 0.84 ≈ 155,671.
        physicalCoeff = ppi
                * 386.0878f // g (m/s^2) * inches per meter
                * 0.84f; // look and feel tuning
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.nested_scroll_view_recycler_view);
        categoryRecyclerView = findViewById(R.id.frag_music_library_search_category_rv);
        divider = findViewById(R.id.frag_music_library_divide);
        tabLayout = findViewById(R.id.frag_music_library_tab_ll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list's height is set after the children were measured, so it takes effect on the
        // next measure pass; from then on, the list fills this view's full height once the header
        // is scrolled off.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (recyclerView != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).height = this.getMeasuredHeight();
            }
        }
    }

    private void updateScrollRange() {
        int categoryRecyclerViewHeight = 0;
        if (categoryRecyclerView != null) {
            // The casts assume the category list and tab row sit in a LinearLayout. The divider is
            // used without a null check, so it must exist in the inflated layout.
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) categoryRecyclerView.getLayoutParams();
            categoryRecyclerViewHeight =
                    (categoryRecyclerView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        int tabLayoutHeight = 0;
        if (tabLayout != null) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            tabLayoutHeight =
                    (tabLayout.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
        }
        // For example, a category list of 120 with margins of 10 and 10, a divider of 1 and a tab
        // row of 88 give a range of 229.
        scrollRange = (categoryRecyclerViewHeight + divider.getMeasuredHeight() + tabLayoutHeight);

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed,
                                  int type) {
        if (scrollRange <= 0) {
            updateScrollRange();
        }
        //tablayout还没滚动到顶部，优先滚动自己，并消耗掉滚动距离
        if (getScrollY() < scrollRange) {
            // Any dy, up or down, is fully taken while the header is not collapsed. For example,
            // with range 229 and scrollY 200, a dy of 50 scrolls 29 and leaves 21 for the child,
            // while a dy of -30 is consumed entirely by this view.
            int finalScrollY = getScrollY() + dy;
            if (finalScrollY <= scrollRange) {
                scrollBy(0, dy);
                consumed[1] = dy;
            } else if (finalScrollY > scrollRange) {
                dy = scrollRange - getScrollY();
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        if (scrollRange <= 0) {
            updateScrollRange();
        }
        //模拟第一次滚动内部scrollview的滚动距离
        double flingDistance = splineFlingDistance(velocityY);
        // When scrollY is already at or beyond scrollRange, no branch runs.
        if (getScrollY() < scrollRange) {
            // Downward flings (negative velocity) and flings that end within the header go wholly
            // to NestedScrollView. A velocity of 0 yields distance 0 and also lands here.
            if (velocityY < 0 || getScrollY() + flingDistance <= scrollRange) {
                //滚动距离小于scrollView剩余的滚动距离，scrollView处理掉速度velocityY
                super.fling(velocityY);
            } else if ((getScrollY() + flingDistance) > scrollRange) {
                //滚动距离大于scrollView剩余的滚动距离，scrollView和recycler分别处理速度
                //1.scrollView 处理
                double scrollRemainDistance = scrollRange - getScrollY();

                //运用样条估算，返回滚动该距离需要的速度
                int scrollViewDealVelocity = splineFlingVelocity(scrollRemainDistance);
                // This view gets the velocity that covers exactly the remaining header distance,
                // and the list gets the velocity for the rest of the estimated distance.
                if (velocityY > 0) {
                    super.fling(scrollViewDealVelocity);
                } else {
                    super.fling(-scrollViewDealVelocity);
                }

                //2.recyclerview 处理
                double recyclerViewDealVelocity = flingDistance - scrollRemainDistance;

                //运用样条估算，返回滚动该距离需要的速度
                int f = splineFlingVelocity(recyclerViewDealVelocity);
                if (velocityY > 0) {
                    recyclerView.fling(0, f);
                } else {
                    recyclerView.fling(0, -f);
                }

            }
        }
    }

    /**
     * 根据给定的速度估算滚动的距离
     */
    private double splineFlingDistance(int velocity) {
        // Distance = friction × physicalCoeff × exp(D/(D−1) × ln(0.35|v| / (friction ×
        // physicalCoeff))), where D is the deceleration rate; the sign of the velocity is dropped.
        final double l = velocityToTime(velocity);
        return scrollFriction * physicalCoeff
                * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l);
    }

    /**
     * 根据给定的滚动距离，估算速度
     */
    private int splineFlingVelocity(double dis) {
        // Inverse of splineFlingDistance: it raises d/(friction × physicalCoeff) to the power
        // (D−1)/D and scales the result by friction × physicalCoeff / 0.35. So
        // splineFlingVelocity(splineFlingDistance(v)) gives |v| up to rounding, and a distance of
        // 0 gives 0.
        double a =
                Math.exp(distanceToTime(dis)) * scrollFriction * physicalCoeff / 0.35f;
        return Math.abs((int) a);
    }

    /**
     * 根据给定的距离估算时间
     */
    private double distanceToTime(double dis) {
        double v = dis / (scrollFriction * physicalCoeff);
        double y = Math.log(v);
        return (DECELERATION_RATE - 1.0) * y / DECELERATION_RATE;
    }

    /**
     * 根据速度估算时间
     */
    private double velocityToTime(int velocity) {
        double p = (0.35f * Math.abs((float) velocity)) / (scrollFriction * physicalCoeff);
        return Math.log(p);
    }


}
