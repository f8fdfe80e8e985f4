/*
 * Makes a GIF at a chosen width and height and reuses an output already made with the same
 * settings. A key built from the params is looked up in their gifPathMap. On a hit, the path is
 * reported to the view and copied to the album at once. On a miss, GifPixelMakerModel runs
 * asynchronously, and its callbacks fill the map, hide the loading view and report the result. The
 * returned subscription goes to the base class through addSubscription.
 */
package com.peltator.gif.result.magic

import com.peltator.gif.R
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.model.GifPixelMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.ui.activity.GifResultActivity

/**
 * gif的像素合成器
 */
class GifPixelMaker(override var mRootView: GifResultActivity?) : AbsGifMaker(mRootView) {
    private lateinit var mGifPixelModel: GifPixelMakerModel
    override fun makeGif(params: GifMakeParams) {
        val config = mRootView?.gifConfig ?: return
        val activity = mRootView?.getCurActivity()
        // The key is a plain product, so quality 2, loop key 3 and 320x240 give 2*3*320*240 =
        // 460800; swapping width and height gives the same key.
        var key = params.quality().quality() * params.loop().loopKey() * params.gifWidth() * params.gifHeight()
        val path = params.gifPathMap().get(key)
        if (path != null) {
            mRootView?.onMakeGif(true, path, false, false)
            path.copyToAlbum()
            return
        }
        //开启异步操作
        mGifPixelModel = GifPixelMakerModel(config, params)
        val makeSubscription = mGifPixelModel.make(object : OnMakeListener {
            override fun onMakeSucceed(path: String) {
                params.gifPathMap().put(key, path)
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(true, path, false, false)
                path.copyToAlbum()
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
                mRootView?.onMakeGif(false, null, false, false)
            }

            // Progress is multiplied by 100 before formatting, so 0.42 is shown as 42 in the
            // resource's format.
            override fun onProgress(progress: Float) {
                if (activity != null) {
                    mRootView?.showLoading(String.format(activity.resources.getString(R.string.toast_gif_create_progress), progress * 100))
                }
            }
        })
        // Only a non-null subscription is kept by the base class.
        if (makeSubscription != null) {
            addSubscription(makeSubscription)
        }
    }
}
