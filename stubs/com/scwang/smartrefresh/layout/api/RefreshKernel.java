// Stand-in for SmartRefreshLayout v1 RefreshKernel: the handle a header gets to drive its layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel setState(RefreshState state);
}
