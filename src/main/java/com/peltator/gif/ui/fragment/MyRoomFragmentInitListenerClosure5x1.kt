/*
 * Stores the good-mark result on MyRoomFragment and updates its banner text. Only a true result
 * asks the common service to update the login status, and its callback then reloads the user info.
 */
package com.peltator.gif.ui.fragment

import android.util.Log
import com.peltator.gif.app.GifApplication

/**
 * MyRoomFragment 中处理好评得会员状态变更的Lambda表达式
 */
internal class MyRoomFragmentInitListenerClosure5x1(
        private val fragment: MyRoomFragment
) : (Boolean) -> Unit {

    override fun invoke(hasGoodMark: Boolean) {
        Log.e("--------", "doGoodMark $hasGoodMark")
        fragment.hasGoodMark = hasGoodMark
        fragment.updateBannerDesc(hasGoodMark)
        if (hasGoodMark) {
            GifApplication.commonService.updateLoginStatus {
                fragment.initUserInfo()
            }
        }
    }
}
