/*
 * Click handler for the good-mark entry pop that logs a click event, closes the dialog, then
 * starts the good-mark flow.
 */
package com.peltator.gif.utils

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent
import com.peltator.gif.app.GifApplication

// 用于领取会员入口Pop
class GiveMemberActivityHelperShowGoodMarkPopClosure(
    private val type: String,
    private val context: Context,
    private val fragmentManager: FragmentManager
) : (BaseDialog) -> Unit {

    override fun invoke(dialog: BaseDialog) {
        // Any non-empty type is passed to unlockGoodMarkClickEvent rather than logging the home
        // event.
        if (type.isEmpty()) {
            // 首页入口不传类型
            UmengEvent.onEvent("home_praise_click")
        } else {
            GiveMemberActivityHelper.unlockGoodMarkClickEvent(type)
        }
        dialog.dismissAllowingStateLoss()
        // 领取会员
        GiveMemberActivityHelper.doGoodMark(
            context,
            fragmentManager
        ) { isLogin ->
            if (isLogin) {
                // Only a true isLogin triggers the status refresh, and its result callback is left
                // empty.
                GifApplication.commonService.updateLoginStatus {}
            }
        }
    }
}
