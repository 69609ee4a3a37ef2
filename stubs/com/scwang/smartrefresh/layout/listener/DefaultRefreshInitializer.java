// Stand-in for SmartRefreshLayout v1 DefaultRefreshInitializer: configures each new layout.
package com.scwang.smartrefresh.layout.listener;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DefaultRefreshInitializer {
    void initialize(Context context, RefreshLayout layout);
}
