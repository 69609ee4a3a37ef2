/*
 * Supplies the tab titles and underline indicator for a MagicIndicator CommonNavigator. getCount
 * sizes the strip, getTitleView builds one bold TextView per title, and getIndicator draws a short
 * rounded line under the selected tab. While the pager scrolls, the navigator drives each title's
 * change listener. That listener recolours the title on select and deselect, shrinks the leaving
 * title toward 0.87 scale and grows the entering one back to full size. Taps go to the optional
 * item listener and then to the analytics click tracker.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class ScalingTabTitleAdapter extends CommonNavigatorAdapter {
    /**
     * Lower bound of the title scale, matching the 0.87 used in onLeave and onEnter.
     */
    private final float minScale = 0.87f;
    private final String[] titles;
    private ImageTextIndicatorAdapter.OnItemClickListener2 listener = null;

    /**
     * A value of -1 means unset. The callbacks then use the white and white_alpha_80 resource
     * colours, and the indicator uses white.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    private int indicatorColor = -1;

    public ScalingTabTitleAdapter(String[] titles) {
        this.titles = titles;
    }


    @Override
    public int getCount() {
        // A null title array yields an empty strip rather than a crash.
        return titles != null ? titles.length : 0;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        // Inflated unattached so CommonPagerTitleView can take it through setContentView. The cast
        // on the next line requires the layout's root to be a TextView.
        final View customLayout = LayoutInflater.from(context).inflate(R.layout.custom_tab_text, commonPagerTitleView, false);
        final TextView textView = (TextView) customLayout;
        textView.setText(titles[position]);
        // getDimensionPixelSize already returns pixels, so the size is applied in px to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_12));
        commonPagerTitleView.setContentView(customLayout);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int index, int totalCount) {
                if (selectedColor != -1) {
                    textView.setTextColor(selectedColor);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                }
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                if (normalColor != -1) {
                    textView.setTextColor(normalColor);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.white_alpha_80));
                }
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                // Leaving rightward, the title shrinks toward its left edge, and leaving leftward
                // toward its right edge. Scale falls linearly from 1.0 to 0.87, so leavePercent
                // 0.5 gives 1 - 0.13 × 0.5 = 0.935.
                textView.setPivotX(leftToRight ? 0 : textView.getMeasuredWidth());
                textView.setPivotY(textView.getMeasuredHeight() / 2f);
                textView.setScaleX(1.0f + (0.87f - 1.0f) * leavePercent);
                textView.setScaleY(1.0f + (0.87f - 1.0f) * leavePercent);
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                // Mirror of onLeave: entering rightward anchors at the right edge, and scale
                // climbs from 0.87 to 1.0. An enterPercent of 0.5 gives 0.87 + 0.13 × 0.5 = 0.935,
                // so both titles meet at the same size mid-swipe.
                textView.setPivotX(leftToRight ? textView.getMeasuredWidth() : 0);
                textView.setPivotY(textView.getMeasuredHeight() / 2f);
                textView.setScaleX(0.87f + (1.0f - 0.87f) * enterPercent);
                textView.setScaleY(0.87f + (1.0f - 0.87f) * enterPercent);
            }
        });
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional, and the click is tracked for analytics either way.
                if (listener != null) listener.onItemClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return commonPagerTitleView;
    }

    public void setOnItemClickListener(ImageTextIndicatorAdapter.OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY keeps the line at the fixed 10dp width instead of spanning the tab. A 2dp
        // radius on a 4dp-high line gives fully rounded ends.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4));
        indicator.setLineWidth(UIUtil.dip2px(context, 10));
        indicator.setRoundRadius(UIUtil.dip2px(context, 2));
        // The leading edge accelerates and the trailing edge decelerates, so the line stretches
        // during a swipe and then contracts onto the new tab.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        if (indicatorColor != -1) {
            indicator.setColors(indicatorColor);
        } else {
            indicator.setColors(context.getResources().getColor(R.color.white));
        }
        return indicator;
    }
}
