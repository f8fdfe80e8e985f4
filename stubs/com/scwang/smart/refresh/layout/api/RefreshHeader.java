// Stand-in for com.scwang.smart.refresh.layout.api.RefreshHeader (SmartRefreshLayout, served only on the old
// android.support library): what a SmartRefreshLayout shows while refreshing.
package com.scwang.smart.refresh.layout.api;

/**
 * Empty here, while the library's RefreshHeader extends RefreshComponent and its callbacks.
 */
public interface RefreshHeader {
}
