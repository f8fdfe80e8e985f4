/*
 * Click handler for the invitee reward pop that, after a login check, asks the helper to grant
 * membership by openId and device id and shows the result as a toast.
 */
package com.peltator.gif.utils

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent
import com.common.component.utils.ToastUtils
import com.peltator.gif.app.GifApplication

// 被邀请人领取会员Pop
class GiveMemberActivityHelperShowInviteeRewardPopClosure(
    private val fragmentManager: FragmentManager
) : (BaseDialog) -> Unit {

    override fun invoke(dialog: BaseDialog) {
        UmengEvent.onEvent("down_friend_click")
        GifApplication.commonService.checkLogin(
            fragmentManager
        ) {
            // 被邀请人领取会员
            GiveMemberActivityHelper.giveInviteesMember(
                GifApplication.commonService.openId,
                OaidHelper.getDeviceId()
            ) { isGiveSuccess, msg ->
                if (isGiveSuccess) {
                    // Success closes the dialog and refreshes login status; failure keeps the
                    // dialog open.
                    ToastUtils.showShort(GifApplication.context, "领取会员成功")
                    dialog.dismissAllowingStateLoss()
                    GifApplication.commonService.updateLoginStatus {}
                } else {
                    // A blank server message falls back to the fixed retry text.
                    ToastUtils.showShort(
                        GifApplication.context,
                        if (msg.isEmpty()) "领取会员失败,请稍后再试" else msg
                    )
                }
            }
        }
    }
}
