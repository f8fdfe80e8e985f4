/*
 * Appends the activity banner to the home banner adapter, then shows the home popup through
 * NewHomeFragment's child fragment manager, in that order.
 */
package com.peltator.gif.ui.fragment

import com.peltator.gif.ui.adapter.HomeBannerAdapter
import com.peltator.gif.utils.ChildrenActivityHelper

/**
 * NewHomeFragment 中添加活动Banner的Lambda表达式
 */
internal class NewHomeFragmentInitBannerClosure(
        private val adapter: HomeBannerAdapter,
        private val fragment: NewHomeFragment
) : (() -> Unit) {

    override fun invoke() {
        // 添加活动banner
        adapter.addActivityBanner()

        ChildrenActivityHelper.showHomePop(fragment.childFragmentManager)
    }
}
