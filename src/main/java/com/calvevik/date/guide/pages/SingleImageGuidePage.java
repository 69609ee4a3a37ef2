/*
 * Shows one of four home guide images chosen by guideType and derives its layout values from the
 * same number. Types 1 to 4 each pick a drawable, and any other value inflates the layout without
 * setting an image. The column count is 4 for type 4 and 2 otherwise. The top margin is 16, 32, 48
 * or 48 for types 1 to 4, and 16 for any other value. The slide offset is 10 for type 4 and -10
 * otherwise, and the horizontal offset is always 0.
 */
package com.calvevik.date.guide.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calvevik.date.R;
import com.calvevik.date.guide.GuidePage;

public class SingleImageGuidePage implements GuidePage {
    // 引导序号，1~4 分别对应一张引导图
    private int guideType;

    /**
     * Replaced on each createView call, so it refers to the most recently inflated view.
     */
    private ImageView imageView;

    public SingleImageGuidePage(int guideType) {
        this.guideType = guideType;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_single_imageview, null);
        imageView = (ImageView) view.findViewById(R.id.iv_single_imageview);
        // A type outside 1 to 4 matches no case and keeps whatever the layout itself shows.
        switch (guideType) {
            case 1: {
                imageView.setImageResource(R.drawable.home_guide_one);
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.home_guide_two);
                break;
            }
            case 3: {
                imageView.setImageResource(R.drawable.home_guide_three);
                break;
            }
            case 4: {
                imageView.setImageResource(R.drawable.home_guide_four);
                break;
            }
        }
        return view;
    }

    @Override
    public int getColumnCount() {
        if (guideType == 4) {
            return 4;
        }
        return 2;
    }

    @Override
    public int getTopMargin() {
        // For example, type 3 gives 48, and type 0 falls to the last branch and gives 16.
        int topMarginCoef;
        if (guideType == 1) {
            topMarginCoef = 16;
        } else if (guideType == 2) {
            topMarginCoef = 32;
        } else if (guideType == 3) {
            topMarginCoef = 48;
        } else if (guideType == 4) {
            topMarginCoef = 48;
        } else {
            topMarginCoef = 16;
        }
        return topMarginCoef;
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public int getSlideOffset() {
        int horizontalOffset;
        // For example, type 2 gives -10 and type 4 gives 10.
        if (guideType == 4) {
            horizontalOffset = 10;
        } else {
            horizontalOffset = -10;
        }
        return horizontalOffset;
    }
}
