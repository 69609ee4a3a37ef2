/*
 * Shows a full-width filter picker at the bottom of the screen, built on FilterSelector, with a
 * seek bar for the strength of the chosen filter. Picks made in the list arrive through
 * onFilterSelected and are saved under the "selected_filter_index" preference unless
 * persistSelection is true. They are then passed on to the FilterSelectionListener, and seek bar
 * moves are passed on as onFilterValueChanged. The owner controls the bar through
 * setSeekBarVisible and setSeekBarProgress, and the latter can drop the change callback it causes
 * so that only user moves reach the listener.
 */
package com.tencent.qcloud.ugckit.custom.filter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.filter.FilterSelector;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;
import com.tencent.qcloud.ugckit.utils.ScreenUtils;

/**
 * 滤镜选择弹窗
 */
public class FilterDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
        FilterSelector.OnFilterSelectedListener {

    private FilterSelectionListener listener;
    private SeekBar filterSeekBar;
    private FilterSelector filterAdapter;
    private Context context;
    /**
     * A one-shot flag set by setSeekBarProgress; the next onProgressChanged clears it instead of
     * notifying the listener.
     */
    private boolean ignoreProgress;
    /**
     * When true, the seek bar stays hidden and the selected index is neither read from nor written
     * to preferences.
     */
    private boolean persistSelection;

    public FilterDialog(Context context, FilterSelectionListener listener, boolean persistSelection) {
        super(context, R.style.video_capture_filter_dialog);
        this.listener = listener;
        this.context = context;
        this.persistSelection = persistSelection;
        // The views are inflated in the constructor rather than in onCreate, so filterSeekBar and
        // filterAdapter exist before show() or selectFilter is called.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.video_capture_dialog_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getContext());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void initViews() {
        setContentView(R.layout.layout_filter);
        RecyclerView rvFilter = (RecyclerView) findViewById(R.id.layout_capture_filter_rv);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_value_seek_bar);
        filterSeekBar.setOnSeekBarChangeListener(this);
        if (persistSelection) {
            filterSeekBar.setVisibility(View.GONE);
        }
        filterAdapter = new FilterSelector(rvFilter, context);
        filterAdapter.setOnFilterSelectedListener(this);
        if (!persistSelection) {
            // Restores the last saved index, or 0 when none was saved.
            int selectedFilterIndex = (int) PreferenceHelper.getInstance(context).get("selected_filter_index", 0);
            filterAdapter.setSelectedIndex(selectedFilterIndex);
        }

    }

    @Override
    public void show() {
        super.show();
        if (filterAdapter != null) {
            // Runs after super.show(), so the selector reapplies its selection while the dialog is
            // already showing.
            filterAdapter.reapplySelection();
        }
    }

    public void applySavedFilter() {
        int selectedFilterIndex = (int) PreferenceHelper.getInstance(context).get(
                "selected_filter_index", 0);
        if (listener != null) {
            // Reports only the saved index: the filter is null, the seek bar flag is false and the
            // progress is 0, which leaves the listener to act on the index.
            listener.onFilterSelected(null, false, 0, selectedFilterIndex);
        }
    }

    public void selectFilter(int selectedFilterIndex) {
        if (filterAdapter != null) {
            filterAdapter.setSelectedIndex(selectedFilterIndex);
            // Index 0 hides the seek bar and any other index shows it, unless persistSelection
            // keeps it gone.
            setSeekBarVisible(selectedFilterIndex != 0);
            if (!persistSelection) {
                PreferenceHelper.getInstance(context).put("selected_filter_index",
                        selectedFilterIndex);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (ignoreProgress) {
            ignoreProgress = false;
        } else {
            if (listener != null) {
                listener.onFilterValueChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }


    @Override
    public void onFilterSelected(com.tencent.liteav.beauty.BeautyData filter, boolean showValueSeekBar, int defaultProgress, int filterIndex) {
        if (!persistSelection) {
            PreferenceHelper.getInstance(context).put("selected_filter_index", filterIndex);
        }
        if (listener != null) {
            listener.onFilterSelected(filter, showValueSeekBar, defaultProgress, filterIndex);
        }
    }

    public void setSeekBarVisible(boolean visible) {
        if (filterSeekBar == null || persistSelection) {
            return;
        }
        // Uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
        // shift.
        filterSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSeekBarProgress(int progress, boolean ignore) {
        if (filterSeekBar == null) {
            return;
        }
        // The flag is set only when the progress really changes, because an unchanged value fires
        // no callback and the flag would then swallow the next real user move. Example: with the
        // bar at 50, setSeekBarProgress(80, true) sets the flag and the callback it causes is
        // dropped. setSeekBarProgress(50, true) leaves the flag false.
        ignoreProgress = ignore && filterSeekBar.getProgress() != progress;
        filterSeekBar.setProgress(progress);
    }

    public interface FilterSelectionListener {
        void onFilterSelected(com.tencent.liteav.beauty.BeautyData filter, boolean showValueSeekBar, int defaultProgress, int filterIndex);

        void onFilterValueChanged(int progress);
    }

}
