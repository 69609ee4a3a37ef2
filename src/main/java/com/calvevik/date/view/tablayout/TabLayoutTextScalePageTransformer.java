/*
 * Scales tab titles in a TabLayout to follow a ViewPager swipe, growing the arriving page's title
 * toward minScale and shrinking the leaving one toward 1. transformPage does the per-frame scaling
 * and remembers each page's last offset in pageOffsets to tell the direction of motion.
 * onTabSelected tracks selectedTab and previousTab. For jumps of more than one tab, it sets the
 * scales directly and raises changing so transformPage stops, and onPageScrolled clears changing
 * once the pager rests on the selected page. Each page's tag must hold its Integer index, matching
 * its tab's position in the strip.
 */
package com.calvevik.date.view.tablayout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.calvevik.common.log.Logger;

import java.util.HashMap;

/**
 * 用于TabLayout 设置字体缩放
 *
 */

public class TabLayoutTextScalePageTransformer implements ViewPager.OnPageChangeListener,ViewPager.PageTransformer, TabLayout.OnTabSelectedListener {

    /**
     * Scale for the selected tab's title; unselected titles end at 1.0.
     */
    private float minScale;

    private HashMap<Integer,Float> pageOffsets;
    private TabLayout tabLayout;

    private int selectedTab;
    private int previousTab;
    private boolean changing;

    public TabLayoutTextScalePageTransformer(TabLayout tabLayout, float minScale) {
        this.tabLayout = tabLayout;
        this.minScale = minScale;
        this.pageOffsets = new HashMap<>();
    }

    @Override
    public void transformPage(View page, float position) {
        Logger.log("transformPage  isChange =="+changing);
        if (changing){
            return;
        }
        // Only pages partly on screen, with position strictly between -1 and 1, are scaled.
        if (!(position > -1 && position < 1)){
            return;
        }
        int index = (int) page.getTag();
        float offset = Math.abs(position);

        if (Math.abs(index - previousTab) >1){
            return;
        }

        // The first offset seen for a page only sets a baseline; scaling starts on a later frame,
        // once a direction can be compared.
        if (!pageOffsets.containsKey(index)){
            pageOffsets.put(index,offset);
            return;
        }

        Float preOffset = pageOffsets.get(index);
        if (preOffset == null){
            return;
        }

        TabLayout.TabView tabView = (TabLayout.TabView) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(index);
        if (tabView == null){
            return;
        }
        View titleView = titleViewOf(tabView);
        // A growing offset means the page is leaving: with minScale 1.2 and offset 0.5 the scale
        // is 1.2 - 0.2 * 0.5 = 1.1, reaching 1.0 at offset 1; equal offsets change nothing.
        if (offset > preOffset){

            titleView.setScaleX(minScale - ((minScale - 1.0f) * offset) );
            titleView.setScaleY(minScale - ((minScale - 1.0f) * offset) );
        }else if (offset < preOffset){

            // A shrinking offset means the page is arriving: offset 0.5 gives 1 + 0.2 * 0.5 = 1.1
            // and offset 0 gives the full 1.2.
            titleView.setScaleX( 1.0f + (minScale - 1.0f) *(1- offset));
            titleView.setScaleY( 1.0f + (minScale - 1.0f) *(1- offset));
        }

        pageOffsets.put(index,offset);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == selectedTab && positionOffset == 0.0f){
            Logger.log("onPageScrolled  isChange= false");
            changing = false;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int newIndex = tab.getPosition();
        if (Math.abs(newIndex - selectedTab) >1){
            changing = true;

            setTabScale(selectedTab,1.0f);
            setTabScale(newIndex,minScale);
        }else {
            changing = false;
        }
        // previousTab must take the old value before selectedTab is overwritten, since
        // transformPage filters pages by their distance from previousTab.
        previousTab = selectedTab;
        selectedTab = newIndex;
    }

    /** The tab's title: the first TextView among its children (TabView keeps its own private). */
    private static View titleViewOf(TabLayout.TabView tabView) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (child instanceof TextView) {
                return child;
            }
        }
        // With no TextView child, the whole tab view is returned and scaled instead.
        return tabView;
    }

    private void setTabScale(int index,float scale) {
        TabLayout.TabView tabView = (TabLayout.TabView) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(index);

        View titleView = titleViewOf(tabView);
        titleView.setScaleX(scale);
        titleView.setScaleY(scale);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


}
