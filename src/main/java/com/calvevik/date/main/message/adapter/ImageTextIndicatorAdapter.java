/*
 * Supplies the tab titles and the underline indicator for a MagicIndicator common navigator. The
 * navigator asks getCount for the number of tabs, then calls getTitleView for each position and
 * getIndicator for the indicator. Each title inflates a small layout that holds an image and a
 * text. While the user swipes, the leave and enter callbacks shrink the outgoing title toward
 * scaleFactor and grow the incoming one back to full size. The white-theme flag is read when views
 * are built, and the click listener is read on each click.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class ImageTextIndicatorAdapter extends CommonNavigatorAdapter {

    private final int[] titles;
    private boolean isWhiteTheme;
    /**
     * Smallest scale a title reaches when it has fully left; 1.0 is its normal size.
     */
    private float scaleFactor = 0.75f;
    private OnItemClickListener2 listener = null;

    private Context context;

    public ImageTextIndicatorAdapter(Context context, int[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null titles array gives zero tabs instead of an exception.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(final Context context, final int position) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, commonPagerTitleView, false);
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.title_img);
        final TextView textView = (TextView) contentView.findViewById(R.id.title_text);
        // Position 0 shows the theme's image instead of text; from position 1 on, titles holds
        // string resource ids used as tab labels.
        if (position == 0) {
            imageView.setImageResource(isWhiteTheme ? R.drawable.live_ta_white : R.drawable.live_ta);
        } else {
            textView.setText(titles[position]);
            textView.setTextColor(context.getResources().getColor(isWhiteTheme ? R.color.white : R.color.color_333333
            ));
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        // The dimension is already converted to pixels, so passing the PX unit keeps it from being
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_13));
        commonPagerTitleView.setContentView(contentView);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

            @Override
            public void onSelected(int index, int totalCount) {

            }

            @Override
            public void onDeselected(int index, int totalCount) {

            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                // No pivot is set, so the views scale about their centers. leavePercent=0.5 gives 0.875.
                imageView.setScaleX(1.0f + (scaleFactor - 1.0f) * leavePercent);
                imageView.setScaleY(1.0f + (scaleFactor - 1.0f) * leavePercent);
                textView.setScaleX(1.0f + (scaleFactor - 1.0f) * leavePercent);
                textView.setScaleY(1.0f + (scaleFactor - 1.0f) * leavePercent);
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                // Grows back from scaleFactor to 1.0: enterPercent=0 gives 0.75, enterPercent=1 gives 1.0.
                imageView.setScaleX(scaleFactor + (1.0f - scaleFactor) * enterPercent);
                imageView.setScaleY(scaleFactor + (1.0f - scaleFactor) * enterPercent);
                textView.setScaleX(scaleFactor + (1.0f - scaleFactor) * enterPercent);
                textView.setScaleY(scaleFactor + (1.0f - scaleFactor) * enterPercent);
            }
        });
        // listener is read when the click happens, so a listener set after the titles were built
        // still receives clicks; the analytics click is recorded whether or not a listener is set.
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
        // MODE_EXACTLY draws the line at the fixed 10dp width set below instead of matching the
        // title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
        indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
        indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
        // Separate interpolators for the line's two ends make them move at different rates during
        // a swipe, so the line stretches and then contracts as it slides.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(context.getResources().getColor(isWhiteTheme ? R.color.white : R.color.color_333333));
        return indicator;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * The flag is read only when titles and the indicator are created, so it must be set before
     * the navigator builds its views for the new colors and image to appear.
     */
    public void setWhiteTheme(boolean isWhiteTheme) {
        this.isWhiteTheme = isWhiteTheme;
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }
}
