/*
 * Picks the activity flow by the good-mark state. When it is set, the activity text invites
 * friends and the member share link opens. Otherwise the text offers membership for a good rating
 * and the rating flow starts.
 */
package com.peltator.gif.ui.fragment

import android.widget.TextView
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.utils.GiveMemberActivityHelper

/**
 * MyRoomFragment 中处理赠送会员活动的Lambda
 */
internal class MyRoomFragmentInitListenerClosure5x2(
        private val fragment: MyRoomFragment
) : (Boolean) -> Unit {

    override fun invoke(hasGoodMark: Boolean) {
        fragment.hasGoodMark = hasGoodMark
        if (hasGoodMark) {
            fragment.view!!.findViewById<TextView>(R.id.tv_activity_desc).text = "邀请好友送会员 薅羊毛啦"
            GiveMemberActivityHelper.shareMemberLink(fragment.childFragmentManager)
        } else {
            fragment.view!!.findViewById<TextView>(R.id.tv_activity_desc).text = "好评送会员 畅享特权"
            // The rating callback repeats MyRoomFragmentInitListenerClosure5x1: it stores the
            // result, updates the banner, and on true refreshes the login status before reloading
            // the user info.
            GiveMemberActivityHelper.doGoodMark(
                    fragment.requireContext(), fragment.requireFragmentManager()
            ) { isGoodMark ->
                // 好评弹窗回调
                fragment.hasGoodMark = isGoodMark
                fragment.updateBannerDesc(isGoodMark)
                if (isGoodMark) {
                    GifApplication.commonService.updateLoginStatus {
                        fragment.initUserInfo()
                    }
                }
            }
        }
    }
}
