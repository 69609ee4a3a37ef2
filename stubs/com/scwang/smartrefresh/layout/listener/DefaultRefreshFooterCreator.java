// Stand-in for SmartRefreshLayout v1 DefaultRefreshFooterCreator: makes the footer of new layouts.
package com.scwang.smartrefresh.layout.listener;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
