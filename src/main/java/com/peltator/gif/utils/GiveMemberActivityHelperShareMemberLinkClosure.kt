/*
 * Singleton no-argument callback that shares the give-member link through the common service,
 * using the launcher icon decoded to a Bitmap as its image.
 */
package com.peltator.gif.utils

import android.graphics.BitmapFactory

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

// 分享赠送会员链接
object GiveMemberActivityHelperShareMemberLinkClosure : () -> Unit {

    override fun invoke() {
        GifApplication.commonService.shareGiveMemberLink(
            BitmapFactory.decodeResource(
                GifApplication.context.resources, R.mipmap.ic_gif_launcher
            )
        )
    }
}
