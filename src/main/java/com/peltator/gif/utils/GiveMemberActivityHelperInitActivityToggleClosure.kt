/*
 * Callback on an online config map that turns on the give-member activity when its switch key is
 * set.
 */
package com.peltator.gif.utils

import android.util.Log

// 用于监听线上赠送会员开关
class GiveMemberActivityHelperInitActivityToggleClosure(
    private val activityAvailable: () -> Unit
) : (Map<String, String>) -> Unit {

    override fun invoke(
        map: Map<String, String>
    ) {
        // 赠送会员开关 当其为"true"时才赠送会员
        val giveMemberSwitch = map["activity_share_all_switch"]
        Log.e("-----", "give member switch $giveMemberSwitch")
        // The match is exact: a missing key (null) or text such as "TRUE" leaves ACTIVITY_TOGGLE
        // unchanged and skips the callback.
        if (giveMemberSwitch == "true") {
            GiveMemberActivityHelper.ACTIVITY_TOGGLE = true
            activityAvailable()
        }
    }
}
