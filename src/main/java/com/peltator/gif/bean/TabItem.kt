/*
 * A title-only tab for CommonTabLayout; both icon getters return 0.
 */
package com.peltator.gif.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 只有标题的 Tab（CommonTabLayout 的 Tab 数据）
 */
data class TabItem(val title: String) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
