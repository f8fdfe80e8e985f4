/*
 * Compress listener for the share-limit dialog: on compress it flags the activity as sharing,
 * records the handler's share platform, then calls compressByWxRequest.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.bean.ResultHandler
import com.peltator.gif.ui.dialog.ShareWxLimitDialog

class GifResultActivityInitRvResultClosure1x1x2(private val activity: GifResultActivity, private val handler: ResultHandler) : ShareWxLimitDialog.OnCompressWxGifListener {

    override fun onCompress() {
        // Both fields are set before compressByWxRequest runs, so that call can read them.
        activity.onShare = true
        activity.sharePlatform = handler.sharePlatform()
        activity.compressByWxRequest()
    }

}
