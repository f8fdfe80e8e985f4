// Stand-in for com.scwang.smart.refresh.layout.listener.OnLoadMoreListener (SmartRefreshLayout, served only on
// the old android.support library).
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
