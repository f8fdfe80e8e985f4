/*
 * Click handler for the share-for-member invite pop: it logs home_friend_click, dismisses the
 * dialog, then starts sharing the member link through the helper.
 */
package com.peltator.gif.utils

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent

// 用于分享送会员入口Pop
class GiveMemberActivityHelperShowInvitePopClosure(
    private val fragmentManager: FragmentManager
) : (BaseDialog) -> Unit {

    override fun invoke(dialog: BaseDialog) {
        UmengEvent.onEvent("home_friend_click")
        dialog.dismissAllowingStateLoss()
        // 分享好友获取会员
        GiveMemberActivityHelper.shareMemberLink(
            fragmentManager
        )
    }
}
