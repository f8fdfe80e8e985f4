/*
 * Home-screen callback that stores today's date under give_member_home_pop_date, then opens the
 * invite pop when the activity is active and the good-mark pop otherwise.
 */
package com.peltator.gif.utils

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.common.component.utils.PreferencesUtil

// 保存今天的日期 显示Pop
class GiveMemberActivityHelperShowGiveMemberHomePopClosure(
    private val todayStr: String,
    private val fragmentManager: FragmentManager,
    private val context: Context
) :
    (Boolean) ->
    Unit {
    override fun invoke(active: Boolean) {
        // The date is written before either branch, so it is saved whichever pop shows.
        PreferencesUtil.saveValue("give_member_home_pop_date", todayStr)
        // 是否为活动还是常规赠送
        if (active) {
            GiveMemberActivityHelper.showInvitePop(fragmentManager)// 活动赠送会员
        } else {
            GiveMemberActivityHelper.showGoodMarkPop( // 常规赠送好评会员
                context,
                fragmentManager
            )
        }
    }
}
