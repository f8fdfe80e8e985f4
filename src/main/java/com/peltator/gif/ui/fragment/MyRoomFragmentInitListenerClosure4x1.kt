/*
 * Reloads MyRoomFragment's user info and, one second later, shows the avatar and user name views,
 * filling each from the common service only when its value is not empty. invoke needs the fragment
 * to have a view, and the delayed step checks the view again because the view may be gone by then.
 */
package com.peltator.gif.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

/**
 * MyRoomFragment 中刷新头像的Lambda
 */
internal class MyRoomFragmentInitListenerClosure4x1(
        private val fragment: MyRoomFragment
) : (() -> Unit) {

    override fun invoke() {
        fragment.initUserInfo()
        fragment.view!!.findViewById<ImageView>(R.id.iv_avatar).postDelayed({
            updateAvatar()
        }, 1000)
    }

    private fun updateAvatar() {
        fragment.view ?: return
        // 控制头像和昵称的可见性
        fragment.view!!.findViewById<ImageView>(R.id.iv_avatar).visibility = View.VISIBLE
        // An empty avatar string leaves the current image in place, but the view is still made
        // visible.
        GifApplication.commonService.avatar.takeIf { it.isNotEmpty() }?.run {
            GlideUtils.loadCircleImage(
                    fragment.requireContext(), this, fragment.view!!.findViewById<ImageView>(R.id.iv_avatar)
            )
        }

        fragment.view!!.findViewById<TextView>(R.id.tv_username).visibility = View.VISIBLE
        GifApplication.commonService.userName.takeIf { it.isNotEmpty() }?.run {
            fragment.view!!.findViewById<TextView>(R.id.tv_username).text = this
        }
    }
}
