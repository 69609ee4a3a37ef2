/*
 * Computes a width and height for a render view from the parent's measure specs, the video
 * rotation and a numeric scale type. For 90 or 270 degrees the two specs are swapped first, so the
 * size is worked out in the video's unrotated orientation. While videoWidth or videoHeight is
 * zero, the available sizes pass through unchanged.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.view.View;

public class VideoSizeCalculator {
    private int scaleType;
    private int videoWidth, videoHeight;
    private int rotation;

    public VideoSizeCalculator() {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleType(int scaleType){
        this.scaleType = scaleType;
    }

    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int originWidthMeasureSpec = widthMeasureSpec;
        int originHeightMeasureSpec = heightMeasureSpec;
        if(rotation == 90 || rotation == 270){
            int temp = originHeightMeasureSpec;
            originHeightMeasureSpec = originWidthMeasureSpec;
            originWidthMeasureSpec = temp;
        }

        int inputWidth = View.MeasureSpec.getSize(originWidthMeasureSpec);
        int inputHeight = View.MeasureSpec.getSize(originHeightMeasureSpec);

        int realWidth = inputWidth;
        int realHeight = inputHeight;
        if (videoHeight != 0 && videoWidth != 0) {
            // Java matches the numbered cases before the default wherever it sits, so any scale
            // type other than 1 to 5 falls to best fit.
            switch (scaleType) {
                // original video size
                case 4:
                    realWidth = videoWidth;
                    realHeight = videoHeight;
                    break;
                // best fit inside the available space
                default:
                    // Compares ratios by cross-multiplying to stay in integers. Example: a
                    // 1920x1080 video in 1080x1920 gives 1920*1920 > 1080*1080, so the width is
                    // 1080 and the height is 1080*1080/1920 = 607. Equal ratios keep the input
                    // size.
                    if (videoWidth * inputHeight < inputWidth * videoHeight) {
                        realWidth = inputHeight * videoWidth / videoHeight;
                        realHeight = inputHeight;
                    } else if (videoWidth * inputHeight > inputWidth * videoHeight) {
                        realWidth = inputWidth;
                        realHeight = inputWidth * videoHeight / videoWidth;
                    }
                    break;
                // center crop
                case 5:
                    // With the same input as above, the width becomes 1920*1920/1080 = 3413 at
                    // height 1920, larger than the space on one side so the whole space is
                    // covered.
                    if (videoWidth * inputHeight > inputWidth * videoHeight) {
                        realWidth = videoWidth * inputHeight / videoHeight;
                        realHeight = inputHeight;
                    } else {
                        realHeight = videoHeight * inputWidth / videoWidth;
                        realWidth = inputWidth;
                    }
                    break;
                // 4:3
                case 2:
                    // Dividing before multiplying truncates: a width of 1000 gives 1000/4*3 = 750,
                    // and 1001 also gives 750. If the height cannot hold that, the width is
                    // derived from the height instead.
                    realHeight = inputWidth / 4 * 3;
                    if (inputHeight <= realHeight) {
                        realHeight = inputHeight;
                        realWidth = inputHeight / 3 * 4;
                    } else {
                        realWidth = inputWidth;
                    }
                    break;
                // 16:9
                case 1:
                    // Example: a width of 1080 gives 1080/16*9 = 603, since 1080/16 truncates to
                    // 67; with 1920 of available height the width stays 1080.
                    realHeight = inputWidth / 16 * 9;
                    if (inputHeight <= realHeight) {
                        realHeight = inputHeight;
                        realWidth = inputHeight / 9 * 16;
                    } else {
                        realWidth = inputWidth;
                    }
                    break;
                // fill parent: the (rotated) measure specs are returned as they are
                case 3:
                    realWidth = originWidthMeasureSpec;
                    realHeight = originHeightMeasureSpec;
                    break;
            }
        }

        return new int[] {realWidth, realHeight};
    }
}
