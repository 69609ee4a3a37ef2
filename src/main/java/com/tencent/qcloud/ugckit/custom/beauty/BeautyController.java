/*
 * Keeps two beauty settings, whiteness and ruddiness, in step between a BeautyDialog, a beauty
 * manager and stored preferences. The constructor loads the saved tab and both progress values
 * before it registers itself as the dialog's listener. setBeautyManager then pushes those values
 * to the manager. Slider moves arrive through onValueChanged, which applies and saves them. The
 * dialog's reset label arrives through onTabSelected and restores 4 or 0. The dialog reads the
 * shared values array back through updateProgress.
 */
package com.tencent.qcloud.ugckit.custom.beauty;

import android.content.Context;
import android.content.DialogInterface;

import com.calvevik.base.BaseApplication;
import com.tencent.liteav.beauty.BeautyParams;
import com.tencent.liteav.beauty.IBeautyKit;
import com.tencent.qcloud.ugckit.custom.beauty.dialog.BeautyDialog;
import com.tencent.qcloud.ugckit.custom.filter.FilterController;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;

/**
 * 美颜 菜单栏逻辑
 */
public class BeautyController implements BeautyDialog.OnBeautyChangeListener {

    private final BeautyDialog dialog;
    private FilterController.FilterListener filterListener;

    private IBeautyKit beautyManager;

    //当前选中的美颜项, 0是美白, 1是红润, -1是未选中
    private int selectedIndex;
    //两个滤镜的进度
    private int[] values;

    public BeautyController(Context context, FilterController.FilterListener filterListener) {
        // Loading first fills values before any dialog callback can read it.
        loadSettings();
        this.filterListener = filterListener;
        dialog = new BeautyDialog(context);
        dialog.setListener(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (BeautyController.this.filterListener != null) {
                    BeautyController.this.filterListener.onDismiss();
                }
            }
        });
    }

    public void show() {
        dialog.show();
        // Reopening restores the last tab. The dialog's selectTab returns early when that tab is
        // already selected, so the slider is re-synced only on the first show or after a tab
        // change.
        if (selectedIndex != -1) {
            dialog.selectTab(selectedIndex);
        }
    }

    private void loadSettings() {
        // Missing keys fall back to tab 0, whiteness 4 and ruddiness 0, the same defaults
        // onTabSelected restores.
        selectedIndex = (int) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("selected_beautify_index", 0);
        values = new int[2];
        values[0] = (int) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("selected_beautify_whiteness_value", 4);
        values[1] = (int) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("selected_beautify_ruddy_value", 0);
    }

    /**
     * Pushes the fields of a freshly built BeautyParams into the manager. Clearing filterListener stops the
     * cancel callback from forwarding onDismiss.
     */
    public void release() {
        BeautyParams beautyParams = new BeautyParams();
        if (beautyManager != null) {
            this.beautyManager.setBeautyStyle(beautyParams.mBeautyStyle);
            this.beautyManager.setBeautyLevel(beautyParams.mBeautyLevel);
            this.beautyManager.setWhitenessLevel(beautyParams.mWhiteLevel);
            this.beautyManager.setRuddyLevel(beautyParams.mRuddyLevel);
        }
        filterListener = null;
    }

    public void setBeautyManager(IBeautyKit beautyManager) {
        // The manager must be non-null, because applyAll calls it unchecked. With stored values
        // {4, 0} it receives style 0, beauty 4, whiteness 4 and ruddiness 0, and nothing is saved.
        this.beautyManager = beautyManager;
        applyAll();
    }

    /**
     * 设置 beautyManager 时初始化美颜相关参数
     */
    private void applyAll() {
        applyValue(0, values[0]);
        applyValue(1, values[1]);
    }

    @Override
    public void onValueChanged(int index, int progress) {
        // The index is kept even without a manager, but progress is neither applied nor saved
        // until a manager is set.
        selectedIndex = index;
        if (beautyManager != null) {
            applyValue(index, progress);
            saveValue(index, progress);
        }
    }

    /**
     * Index 0 sets style 0 and the same progress as beauty and whiteness level. Index 1 only sets ruddiness. Any other
     * index is ignored.
     */
    private void applyValue(int index, int progress) {
        if (index == 0) {
            // Updating values lets updateProgress show this position when the user switches back
            // to the tab.
            values[0] = progress;
            this.beautyManager.setBeautyStyle(0);
            this.beautyManager.setBeautyLevel(progress);
            this.beautyManager.setWhitenessLevel(progress);
        } else if (index == 1) {
            this.values[1] = progress;
            this.beautyManager.setRuddyLevel(progress);
        }
    }

    @Override
    public void onTabSelected(int index) {
        if (index == -1) {
            return;
        }
        // Without a manager the reset does nothing, and the slider does not move either.
        if (beautyManager != null) {
            if (index == 0) {
                values[0] = 4;
                beautyManager.setBeautyStyle(0);
                beautyManager.setBeautyLevel(4);
                beautyManager.setWhitenessLevel(4);
            } else if (index == 1) {
                values[1] = 0;
                beautyManager.setRuddyLevel(0);
            }

            saveValue(index, values[index]);

            // If this changes the slider, the dialog's onProgressChanged calls onValueChanged
            // again with the same value.
            dialog.setSeekBarProgress(values[index]);
        }
    }

    private void saveValue(int index, int progress) {
        // The index key is written on every save, so show reopens the last tab that was touched.
        PreferenceHelper.getInstance(BaseApplication.getInstance()).put("selected_beautify_index", index);
        if (index == 0) {
            PreferenceHelper.getInstance(BaseApplication.getInstance()).put("selected_beautify_whiteness_value", progress);
        } else if (index == 1) {
            PreferenceHelper.getInstance(BaseApplication.getInstance()).put("selected_beautify_ruddy_value", progress);
        }
    }

    @Override
    public void updateProgress(int progress) {
        // The argument is the dialog's selected tab, used as an index into values. For example,
        // tab 1 with a stored ruddiness of 3 moves the slider to 3.
        dialog.setSeekBarProgress(values[progress]);
    }
}
