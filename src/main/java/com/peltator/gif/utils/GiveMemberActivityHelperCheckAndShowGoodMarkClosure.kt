/*
 * Membership-check callback that opens the good-mark pop for its stored type only when the user is
 * not a member; members see nothing.
 */
package com.peltator.gif.utils

import android.content.Context

import androidx.fragment.app.FragmentManager

/**
 * 用于检查领取会员结果
 */
class GiveMemberActivityHelperCheckAndShowGoodMarkClosure(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val type: String
) : (Boolean) ->
Unit {
    override fun invoke(isMember: Boolean) {
        if (!isMember) {
            GiveMemberActivityHelper.showGoodMarkPop(
                context,
                fragmentManager,
                type
            )
        }
    }
}
