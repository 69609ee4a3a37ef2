// Stand-in for SmartRefreshLayout v1 RefreshFooter: a footer that can show "no more data".
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    boolean setNoMoreData(boolean noMoreData);
}
