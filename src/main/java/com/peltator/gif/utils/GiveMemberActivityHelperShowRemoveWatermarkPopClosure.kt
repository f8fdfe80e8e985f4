/*
 * Click handler for the remove-watermark pop: it dismisses the dialog, starts sharing the member
 * link, then logs save_friend_click.
 */
package com.peltator.gif.utils

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent

// 去水印Pop 通过分享获取会员
class GiveMemberActivityHelperShowRemoveWatermarkPopClosure(
    private val fragmentManager: FragmentManager
) : (BaseDialog) -> Unit {

    override fun invoke(dialog: BaseDialog) {
        // 关闭PopUp
        dialog.dismissAllowingStateLoss()
        // 去水印获取会员 分享好友
        GiveMemberActivityHelper.shareMemberLink(
            fragmentManager
        )
        // The event is logged after the share call, unlike the invite pop, which logs first.
        UmengEvent.onEvent("save_friend_click")
    }
}
