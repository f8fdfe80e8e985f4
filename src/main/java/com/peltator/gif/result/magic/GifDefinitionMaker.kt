/*
 * Makes a GIF at the chosen quality and loop setting for the result screen, and reuses a path
 * already made for the same setting. New GIFs come from GifNormalMakerModel, which reports
 * progress, success or failure through a listener. On success the path is stored in the params
 * map, handed to the screen and copied to the album.
 */
package com.peltator.gif.result.magic

import android.util.Log
import com.peltator.gif.R
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.ui.activity.GifResultActivity
import io.reactivex.disposables.Disposable

class GifDefinitionMaker(override var mRootView: GifResultActivity?) : AbsGifMaker(mRootView) {
    private lateinit var mGifNormalMakerModel: GifNormalMakerModel

    override fun makeGif(params: GifMakeParams) {
        Log.e("result", params.quality().label())
        // Without a GIF config nothing can be made, so the call returns silently.
        val gifConfig = mRootView?.gifConfig ?: return
        val curActivity = mRootView?.getCurActivity()

        val qualityKey = params.quality().quality()

        val loopKey = params.loop().loopKey()

        // Cache key for already made GIFs of this quality and loop setting
        val  key= qualityKey*loopKey

        val cachedPath = params.gifPathMap()[key]
        // On a hit the existing file is shown and copied to the album again without encoding a new
        // GIF.
        if (cachedPath != null) {
            mRootView?.onMakeGif(true, cachedPath, false, false)
            cachedPath.copyToAlbum()
            return
        }

        mGifNormalMakerModel = GifNormalMakerModel(gifConfig, params)
        val disposable: Disposable? =
            mGifNormalMakerModel.make(object : OnMakeListener {
                override fun onMakeSucceed(filePath: String) {
                    params.gifPathMap()[key] = filePath
                    mRootView?.dismissLoading()
                    mRootView?.onMakeGif(true, filePath, false, false)
                    filePath.copyToAlbum()
                }

                override fun onMakeFail() {
                    mRootView?.dismissLoading()
                    mRootView?.onMakeGif(false, null, false, false)
                }

                override fun onProgress(progrees: Float) {

                    // Progress is multiplied by 100 before it is formatted into the loading text;
                    // curActivity was captured before making started.
                    if (curActivity != null) {
                        mRootView?.showLoading(
                            String.format(
                                curActivity.resources.getString(R.string.toast_gif_create_progress),
                                100 * progrees
                            )
                        )
                    }
                }

            })

        disposable?.let {
            addSubscription(it)
        }


    }

}
