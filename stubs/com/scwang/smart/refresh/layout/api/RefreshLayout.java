// Stand-in for com.scwang.smart.refresh.layout.api.RefreshLayout (SmartRefreshLayout): the served AARs of
// io.github.scwang90 are built on the old android.support library, which this androidx app doesn't have.
package com.scwang.smart.refresh.layout.api;

/**
 * Only these three methods exist here; the library's RefreshLayout declares many more, such as
 * setEnableRefresh.
 */
public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout closeHeaderOrFooter();
}
