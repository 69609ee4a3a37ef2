// Stand-in for SmartRefreshLayout v1 RefreshHeader: marker for header views.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
