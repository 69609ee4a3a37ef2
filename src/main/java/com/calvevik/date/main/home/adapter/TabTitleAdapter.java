/*
 * Supplies fixed-size tab titles and a short rounded underline for a MagicIndicator
 * CommonNavigator, with colours chosen by the caller at construction. Each title is a bold
 * TextView recoloured by the navigator's select and deselect callbacks. Titles stay at one size
 * during scrolling because onLeave and onEnter do nothing. Taps go to the optional item listener
 * and then to the analytics click tracker.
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

public class TabTitleAdapter extends CommonNavigatorAdapter {
    private final float minScale = 0.87f;
    private final String[] titles;
    private ImageTextIndicatorAdapter.OnItemClickListener2 listener = null;

    private int selectedColor = -1;
    private int normalColor = -1;
    private int indicatorColor = -1;

    /**
     * Pass -1 for any colour to fall back to resources: white when selected, white_alpha_80 when
     * not, and white for the indicator. Because -1 is also opaque white as an ARGB int, passing
     * that colour is treated as unset.
     */
    public TabTitleAdapter(String[] titles, int selectedColor, int normalColor, int indicatorColor) {
        this.titles = titles;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.indicatorColor = indicatorColor;
    }


    @Override
    public int getCount() {
        // Null titles give zero tabs. getTitleView indexes titles by position, so each position
        // must stay below the array's length.
        return titles != null ? titles.length : 0;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        // The layout root must be a TextView for the cast below. It is inflated unattached and
        // handed to the title view through setContentView.
        final View customLayout = LayoutInflater.from(context).inflate(R.layout.custom_tab_text, commonPagerTitleView, false);
        final TextView textView = (TextView) customLayout;
        textView.setText(titles[position]);
        // The resource size is already in pixels and is applied in px units, so it is not scaled
        // twice. This adapter uses the 11dp dimension.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_11));
        commonPagerTitleView.setContentView(customLayout);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int index, int totalCount) {
                if (selectedColor != -1) {
                    textView.setTextColor(selectedColor);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                }
                // Bold is set on both select and deselect, so every title stays bold and only
                // colour marks the selection.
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

            // Left empty, so titles keep a constant size while the pager scrolls.
            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }
        });
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, and the click is tracked for analytics either way.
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
        // The line is a fixed 10dp by 4dp with a 2dp corner radius, half its height, so its ends
        // are fully round. The accelerating start edge and decelerating end edge make it stretch
        // and then shrink between tabs.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 4));
        indicator.setLineWidth(UIUtil.dip2px(context, 10));
        indicator.setRoundRadius(UIUtil.dip2px(context, 2));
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
