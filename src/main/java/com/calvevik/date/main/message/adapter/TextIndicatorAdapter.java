/*
 * Supplies text-only tab titles and an underline indicator for a MagicIndicator common navigator.
 * Each title is a single TextView inflated per position. Selection switches the title between bold
 * and normal weight and between the two stored colors. Swipe progress scales the title between 1.0
 * and scale, about a pivot on the edge chosen by swipe direction. Clicks go to an optional
 * listener and to the analytics click tracker.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class TextIndicatorAdapter extends CommonNavigatorAdapter {

    private final int[] titles;
    private final float scale = 0.75f;
    private OnItemClickListener2 listener = null;
    /**
     * Both colors are read from the same resource in the constructor, so selected and unselected
     * titles are told apart mainly by weight and scale; the -1 checks below choose fallback
     * resource colors instead.
     */
    private final int selectedColor;
    private final int normalColor;

    public TextIndicatorAdapter(Context context, int[] titles) {
        this.titles = titles;
        selectedColor = context.getResources().getColor(R.color.color_333333);
        normalColor = context.getResources().getColor(R.color.color_333333);
    }

    @Override
    public int getCount() {
        // A null titles array gives zero tabs.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(final Context context, final int position) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.item_comm_indicator_text, commonPagerTitleView, false);
        // The layout's root view must itself be a TextView, or this cast throws.
        final TextView textView = (TextView) contentView;
        textView.setText(titles[position]);
        // A pixel size paired with the PX unit keeps the dimension from being scaled twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_14));
        commonPagerTitleView.setContentView(contentView);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

            @Override
            public void onSelected(int index, int totalCount) {
                // A stored color of -1 falls back to the white resource; any other value is used
                // as is.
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
                    textView.setTextColor(
                            normalColor
                    );
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.white_alpha_80));
                }
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                // leftToRight chooses which edge stays fixed while scaling: left edge when true, right edge
                // when false.
                textView.setPivotX(leftToRight ? 0 : textView.getMeasuredWidth());
                // Measured sizes are 0 before the first layout pass, so until then both pivots sit
                // at the top-left corner.
                textView.setPivotY(textView.getMeasuredHeight() * 0.5f);
                // leavePercent runs 0..1 and shrinks the text from 1.0 to scale, e.g. leavePercent=0.5 gives 1 + (-0.25
                // * 0.5) = 0.875.
                textView.setScaleX(1.0f + (scale - 1.0f) * leavePercent);
                textView.setScaleY(1.0f + (scale - 1.0f) * leavePercent);
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                // Mirrors onLeave: a title entering during a left-to-right swipe keeps its right
                // edge fixed, otherwise its left edge.
                textView.setPivotX(leftToRight ? textView.getMeasuredWidth() : 0);
                textView.setPivotY(textView.getMeasuredHeight() * 0.5f);
                // Inverse of the shrink above: enterPercent=0 gives 0.75, enterPercent=0.5 gives 0.875, enterPercent=1 gives 1.0.
                textView.setScaleX(scale + (1.0f - scale) * enterPercent);
                textView.setScaleY(scale + (1.0f - scale) * enterPercent);
            }
        });
        // position is captured separately for each title view, so a click reports the index that
        // view was built for; the listener itself is looked up at click time.
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return commonPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Draws a fixed 10dp line, 4dp high with 2dp rounded ends, whatever the title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
        indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
        indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
        // The two ends of the line use different interpolators, so the line stretches and
        // contracts while it moves between tabs.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(context.getResources().getColor(R.color.color_333333));
        return indicator;
    }



    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }
}
