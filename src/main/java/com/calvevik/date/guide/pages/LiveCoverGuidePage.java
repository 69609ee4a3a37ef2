/*
 * Supplies a guide page that inflates the live cover layout and returns fixed layout values: 4
 * columns, a top margin of 16, no horizontal offset and a slide offset of 10.
 */
package com.calvevik.date.guide.pages;

import android.view.LayoutInflater;
import android.view.View;

import com.calvevik.date.R;
import com.calvevik.date.guide.GuidePage;

/**
 * 开播界面引导提示
 */
public class LiveCoverGuidePage implements GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root, the layout_ attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.layout_live_cover_component, null);
        return view;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getTopMargin() {
        return 16;
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public int getSlideOffset() {
        return 10;
    }
}
