// Stand-in for SmartRefreshLayout v1 DefaultRefreshHeaderCreator: makes the header of new layouts.
package com.scwang.smartrefresh.layout.listener;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
