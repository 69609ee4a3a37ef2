/*
 * Holds a snapshot of the live list header's look: whether it is set up, the page indicator
 * colour, the background alpha, the alphas of two images and the URLs of those images.
 * mTopImage2Alpha starts at 1, while the other two alphas start at 0.
 */
package com.calvevik.date.main.bean;

public class LiveListTopState {
    public boolean mIsInit;
    public boolean mPageIndicatorIsWhite;
    public float mTopContainerBgAlpha;
    public float mTopImage1Alpha;
    public float mTopImage2Alpha = 1;
    public String mTopImage2Url;
    public String mTopImage1Url;

    @Override
    public String toString() {
        return "LiveListTopState{" +
                "mIsInit=" + mIsInit +
                ", mPageIndicatorIsWhite=" + mPageIndicatorIsWhite +
                ", mTopContainerBgAlpha=" + mTopContainerBgAlpha +
                ", mTopImage1Alpha=" + mTopImage1Alpha +
                ", mTopImage2Alpha=" + mTopImage2Alpha +
                ", mTopImage2Url='" + mTopImage2Url + '\'' +
                ", mTopImage1Url='" + mTopImage1Url + '\'' +
                '}';
    }
}
