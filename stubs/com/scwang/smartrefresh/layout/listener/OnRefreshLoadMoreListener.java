// Stand-in for SmartRefreshLayout v1 OnRefreshLoadMoreListener: refresh and load-more in one.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
