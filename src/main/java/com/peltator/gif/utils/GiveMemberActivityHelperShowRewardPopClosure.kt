/*
 * Click handler for the good-mark reward pop: after a login check it requests the good-mark
 * membership with openId and device id, toasts the outcome and passes it on to
 * onGiveGoodMarkMember.
 */
package com.peltator.gif.utils

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent
import com.common.component.utils.ToastUtils
import com.peltator.gif.app.GifApplication

// 领取好评会员Pop
class GiveMemberActivityHelperShowRewardPopClosure(
    private val fragmentManager: FragmentManager,
    private val onGiveGoodMarkMember: (Boolean) -> Unit
) : (BaseDialog) -> Unit {

    override fun invoke(dialog: BaseDialog) {
        UmengEvent.onEvent("member_click")
        GifApplication.commonService.checkLogin(
            fragmentManager
        ) {
            // 赠送点赞会员
            GiveMemberActivityHelper.giveGoodMarkMember(
                GifApplication.commonService.openId,
                OaidHelper.getDeviceId()
            ) { isGiveSuccess, msg ->
                if (isGiveSuccess) {
                    // Only success closes the dialog; unlike the invitee pop, login status is not
                    // refreshed here.
                    ToastUtils.showShort(GifApplication.context, "领取会员成功")
                    dialog.dismissAllowingStateLoss()
                } else {
                    ToastUtils.showShort(
                        GifApplication.context,
                        if (msg.isEmpty()) "领取会员失败,请稍后再试" else msg
                    )
                }
                // This runs on both outcomes, so the caller gets false on failure as well as true
                // on success.
                onGiveGoodMarkMember(isGiveSuccess)
            }
        }
    }
}
