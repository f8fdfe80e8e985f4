/*
 * Resizes the current GIF to the requested width and height and copies the result to the album. A
 * GifPixelMakerModel is built once from the view's first config and reused; each later call only
 * swaps in new size params. Progress is shown as a percentage in the loading view.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.peltator.gif.R
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.GifZoomContract
import com.peltator.gif.mvp.model.GifPixelMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.result.magic.GifMakeParams

class GifZoomPresenter : BasePresenter<GifZoomContract.View>(), GifZoomContract.Presenter {

    private var mModel: GifPixelMakerModel? = null

    override fun makeGif(newGifWidth: Int, newGifHeight: Int) {
        checkViewAttached()
        // Returns early when there is no view or it has no config, so the later config!! is
        // reached only with a value.
        val config: GifConfig? = mRootView?.getGifConfig() ?: return
        val activity = mRootView?.getCurActivity()
        val params = GifMakeParams.Builder()
            .gifWidth(newGifWidth)
            .gifHeight(newGifHeight)
            .build()
        // Later calls keep the model built from the first config, even if the view's config has
        // changed.
        if (mModel == null) {
            mModel = GifPixelMakerModel(config!!, params)
        }
        mModel?.gifMakeParams = params
        val disposable = mModel?.make(object : OnMakeListener {

            override fun onMakeSucceed(path: String) {
                mRootView?.dismissLoading()
                path.copyToAlbum()
            }
            override fun onProgress(progress: Float) {
                if (activity == null) {
                    return
                }
                // Progress is a fraction scaled to percent, so 0.42 is formatted as 42 into the
                // progress string.
                mRootView?.showLoading(
                    String.format(
                        activity.resources.getString(R.string.toast_gif_create_progress),
                        progress * 100
                    )
                )
            }

            override fun onMakeFail() {
                mRootView?.dismissLoading()
            }
        })
        // Registers the disposable, if any, with the base presenter.
        disposable?.let(this::addSubscription)
    }
}
