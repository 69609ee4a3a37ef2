/*
 * Holds per-page top-bar state for a paged live list in one SingleLiveData list of
 * LiveListTopState. Every getter and setter finds its entry through findTopState, which turns any
 * out-of-range index into null. The setters then change that entry's fields in place, or do
 * nothing when it is null.
 */
package com.calvevik.date.main.viewmodel;

import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.main.bean.LiveListTopState;

import java.util.List;

public class LiveListViewModel extends ViewModel {

    /**
     * Its current value is the only storage: setTopStates replaces the whole list, while the other
     * setters edit entries of that list without calling setValue again.
     */
    private final SingleLiveData<List<LiveListTopState>> topStates = new SingleLiveData<>();

    public void setTopStates(List<LiveListTopState> topStates) {
        this.topStates.setValue(topStates);
    }

    /**
     * Returns null when no list has been set or the index is outside it, so callers must
     * null-check.
     */
    public LiveListTopState getTopState(int index) {
        return findTopState(index);
    }

    /**
     * Like every setter here, this silently does nothing for an index that findTopState cannot
     * resolve.
     */
    public void setInit(boolean init, int index) {
        LiveListTopState topState = findTopState(index);
        if (topState != null) {
            topState.mIsInit = init;
        }
    }

    public void setPageIndicatorWhite(boolean white, int index) {
        LiveListTopState topState = getTopState(index);
        if (topState != null) {
            topState.mPageIndicatorIsWhite = white;
        }
    }

    public void setTopContainerBgAlpha(float topContainerBgAlpha, int index) {
        LiveListTopState topState = findTopState(index);
        if (topState != null) {
            topState.mTopContainerBgAlpha = topContainerBgAlpha;
        }
    }

    public void setTopImage1(float alpha, String topImage1Url, int index) {
        LiveListTopState topState = findTopState(index);
        if (topState != null) {
            topState.mTopImage1Alpha = alpha;
            topState.mTopImage1Url = topImage1Url;
        }
    }

    public void setTopImage2(float alpha, String topImage2Url, int index) {
        LiveListTopState topState = findTopState(index);
        if (topState != null) {
            topState.mTopImage2Alpha = alpha;
            topState.mTopImage2Url = topImage2Url;
        }
    }

    /**
     * Accepts only 0 <= index < size. For example, with three states, index 2 returns the last
     * entry, while index 3 or -1 returns null, as does any index before setTopStates has run.
     */
    private LiveListTopState findTopState(int index) {
        List<LiveListTopState> topStates = this.topStates.getValue();
        if (topStates != null && index >= 0 && topStates.size() > index) {
            return topStates.get(index);
        }
        return null;
    }
}
