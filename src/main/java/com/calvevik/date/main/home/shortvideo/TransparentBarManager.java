/*
 * A lazily created singleton that, from window and bar heights, decides whether the bottom
 * navigation and the status bar are transparent. It writes the results to two static FeatureFlags
 * fields, saves them as 1 or 0 in preferences, and marks itself initialized.
 */
package com.calvevik.date.main.home.shortvideo;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.base.MainApplication;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;

public class TransparentBarManager {
    private static TransparentBarManager instance;
    private boolean initialized;

    private TransparentBarManager() {

    }

    public static TransparentBarManager getInstance() {
        if (instance == null) {
            instance = new TransparentBarManager();
        }
        return instance;
    }

    public boolean getInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void updateTransparentBars(int winHeight, int nativeBar, int nativeTab) {
        // Worked example: winHeight 2000, nativeBar 60 and nativeTab 100 give 1840; 1840 + 60 =
        // 1900 falls short of 1920, but 1840 + 100 = 1940 reaches it, so isTestMode becomes true
        // and isPreviewMode false.
        int androidVersionHeight = winHeight - nativeBar - nativeTab;
        // 根据剩余高度决定底部导航栏和状态栏是否透明
        if (androidVersionHeight >= 1920) {
            FeatureFlags.isTestMode = false;
            FeatureFlags.isPreviewMode = false;
        } else if (androidVersionHeight + nativeBar >= 1920) {
            FeatureFlags.isTestMode = false;
            FeatureFlags.isPreviewMode = true;
        } else if (androidVersionHeight + nativeTab >= 1920) {
            FeatureFlags.isTestMode = true;
            FeatureFlags.isPreviewMode = false;
        } else {
            FeatureFlags.isTestMode = true;
            FeatureFlags.isPreviewMode = true;
        }
        // isTestMode is stored as the bottom-navigation setting and isPreviewMode as the
        // status-bar setting.
        PreferenceHelper.getInstance(MainApplication.getInstance()).put("transparent_bottomNav", FeatureFlags.isTestMode ? 1 : 0);
        PreferenceHelper.getInstance(MainApplication.getInstance()).put("transparent_statusBar", FeatureFlags.isPreviewMode ? 1 : 0);
        initialized = true;
    }
}
