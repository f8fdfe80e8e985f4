/*
 * Debounces repeated clicks: check returns false, and records the time, only when more than 500 ms
 * have passed since the last accepted call; otherwise it returns true.
 */
package com.common.component.utils

import java.util.Calendar

class OneClick(val methodName: String) {
    companion object {
        // 短时间内按钮多次触发最短时间间隔（单位：毫秒）
        private const val CLICK_DELAY_TIME = 500
    }
    // 上次点击的时间
    private var lastClickTime: Long = 0

    /**
     * 判断是否发生连续点击
     */
     fun check(): Boolean {
        val time = Calendar.getInstance().timeInMillis
        return if (time - lastClickTime > CLICK_DELAY_TIME) {
            lastClickTime = time
            false
        } else true
    }
}
