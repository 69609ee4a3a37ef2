/*
 * Keeps a strength level for each filter and sends filter picks and strengths to an IBeautyKit
 * renderer once setRenderer has supplied one. The dialog reports picks through onFilterSelected
 * and slider moves through onFilterValueChanged. Both work on filterLevels at selectedIndex, so a
 * filter's last strength comes back when it is picked again. Picks and cancels are passed on to
 * the FilterListener; after release, neither reaches the listener and no bitmaps are fetched.
 */
package com.tencent.qcloud.ugckit.custom.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.tencent.liteav.beauty.IBeautyKit;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.filter.view.FilterDialog;

public class FilterController implements FilterDialog.FilterSelectionListener {

    private IBeautyKit filterRenderer;
    private Context context;
    private FilterDialog filterDialog;
    private FilterListener listener;
    private int[] filterLevels;
    private String filterNames[];
    /**
     * -1 means nothing is selected yet, so the first onFilterSelected always counts as a change,
     * and slider moves before it are not stored.
     */
    private int selectedIndex = -1;

    public FilterController(Context context, FilterListener listener, boolean topLayoutStatus) {
        this.listener = listener;
        this.context = context;
        filterNames = context.getResources().getStringArray(R.array.filter_type);

        initFilterLevels();
        if (filterDialog == null) {
            filterDialog = new FilterDialog(this.context, this, topLayoutStatus);
        }

        // Cancelling the dialog reports onDismiss, but only while release has not cleared the
        // listener.
        filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (FilterController.this.listener != null) {
                    FilterController.this.listener.onDismiss();
                }
            }
        });
    }

    public FilterController(Context context, FilterListener listener) {
        this(context, listener, false);
    }

    public void release() {
        // A newly built BeautyParams supplies the default mix level, bitmap and index, which are
        // pushed to the renderer before the references are dropped.
        com.tencent.liteav.beauty.BeautyParams mBeautyProConfig = new com.tencent.liteav.beauty.BeautyParams();
        if (filterRenderer != null) {
            filterRenderer.setSpecialRatio((float)mBeautyProConfig.mFilterMixLevel);
            filterRenderer.setFilter(mBeautyProConfig.mFilterBmp, mBeautyProConfig.mFilterIndex);
        }
        listener = null;
        context = null;
    }

    public void hide() {
        if (filterDialog != null) {
            filterDialog.applySavedFilter();
        }
    }

    private void initFilterLevels() {
        if (filterLevels == null) {
            // There are 18 slots indexed by filter position. Slot 0 stays 0 because the loop
            // starts at 1; slots 1-17 default to 5, and 1-8 are then overridden, so index 3 gets 8
            // and index 5 gets 10.
            filterLevels = new int[18];
            int len = filterLevels.length;
            for (int i = 1; i < len; i++) {
                filterLevels[i] = 5;
            }
            filterLevels[1] = 4;
            filterLevels[2] = 8;
            filterLevels[3] = 8;
            filterLevels[4] = 8;
            filterLevels[5] = 10;
            filterLevels[6] = 8;
            filterLevels[7] = 10;
            filterLevels[8] = 5;
        }
    }


    public String[] getFilterNames() {
        return filterNames;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for indexes outside 0-17.
     */
    public int getFilterLevel(int filterIndex) {
        return filterLevels[filterIndex];
    }

    public void setRenderer(IBeautyKit renderer) {
        filterRenderer = renderer;
    }

    public void show5() {
        filterDialog.show();
    }

    @Override
    public void onFilterSelected(com.tencent.liteav.beauty.BeautyData mGPUImageBeautyFilter, boolean isLeft, int buttonType, int filterIndex) {

        if (filterDialog != null) {
            if (filterIndex == 0) {
                filterDialog.setSeekBarVisible(false);
            } else {
                filterDialog.setSeekBarVisible(true);
            }

            // Picking the current filter again skips the slider reset and renderer update, but the
            // listener below is still notified. For example, picking 5 after 2 sets the slider to
            // 10 and sends filter 5 to the renderer.
            if (selectedIndex != filterIndex) {
                selectedIndex = filterIndex;
                filterDialog.setSeekBarProgress(filterLevels[filterIndex], false);
                updateBitmap(filterIndex);
            }
        }
        if (listener != null) {
            listener.onFilterSelected(filterIndex);
        }
    }

    private void updateBitmap(int filterIndex) {
        // Once release has cleared the context, no bitmap is fetched or sent.
        if (context == null) {
            return;
        }
        Bitmap fileBitmap = getFilterBitmap(filterIndex);
        if (filterRenderer != null) {
            filterRenderer.setFilter(fileBitmap, filterIndex);
        }
    }

    public Bitmap getFilterBitmap(int filterIndex) {
        return null;
    }

    @Override
    public void onFilterValueChanged(int level) {
        // The level is saved under the selected index so it returns on the next pick of that
        // filter, and it is passed to the renderer unchanged as a float ratio.
        if (selectedIndex != -1) {
            filterLevels[selectedIndex] = level;
        }
        if (filterRenderer != null) {
            filterRenderer.setSpecialRatio((float)level);
        }
    }

    public void selectFilter(int filterIndex) {
        // Because selectedIndex is set first, a later onFilterSelected for the same index counts
        // as a repeat and leaves the slider and renderer alone.
        selectedIndex = filterIndex;
        if (filterDialog != null) {
            filterDialog.selectFilter(filterIndex);
            filterDialog.setSeekBarProgress(getFilterLevel(filterIndex),true);
        }
    }

    public interface FilterListener {
        void onFilterSelected(int filterIndex);

        void onDismiss();
    }

}
