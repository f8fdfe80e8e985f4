// Stand-in for com.scwang.smart.refresh.layout.api.RefreshFooter (SmartRefreshLayout, served only on the old
// android.support library): what a SmartRefreshLayout shows while loading more.
package com.scwang.smart.refresh.layout.api;

/**
 * Empty here, while the library's RefreshFooter extends RefreshComponent and its callbacks.
 */
public interface RefreshFooter {
}
