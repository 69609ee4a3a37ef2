/*
 * Serves one bold, single-line TextView per title as a ViewPager page. All views are built once in
 * the constructor and kept in tabViews, which getTabViews returns as the same list.
 * instantiateItem attaches the prebuilt view for a position and uses the view itself as the page
 * key, which isViewFromObject compares by identity.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.qcloud.ugckit.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsCategoryPagerAdapter extends PagerAdapter {
    private List<View> tabViews = new ArrayList<>();
    private ArrayList<String> titles;

    /**
     * titles must be non-null and is kept by reference: getCount follows later changes to it but
     * tabViews does not, so a grown list makes instantiateItem index past tabViews.
     */
    public ToolsCategoryPagerAdapter(Context context, ArrayList<String> titles) {
        this.titles = titles;

        for (int i = 0; i < this.titles.size(); ++i) {
            String title = this.titles.get(i);
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textView.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#80000000"));
            textView.setTextColor(context.getResources().getColorStateList(R.color.video_record_viewpage_text_selector));
            textView.setPadding(UiUtils.dipToPxRounded(context, 0), UiUtils.dipToPxRounded(context, 0), UiUtils.dipToPxRounded(context, 0), UiUtils.dipToPxRounded(context, 0));
            textView.setText(title);
            textView.setTag(i);
            tabViews.add(textView);
        }
    }

    public ArrayList<String> getTitles() {
        return this.titles;
    }

    public List<View> getTabViews() {
        return this.tabViews;
    }

    public int getCount() {
        return this.titles.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = tabViews.get(position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setTag(position);
        return view;
    }

    /**
     * Removes the view from the container but keeps it in tabViews, so the same instance is added
     * again later.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
