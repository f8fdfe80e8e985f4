/*
 * Presenter for the sticker picker. It asks the drawable sticker model for the sticker list and
 * relays success or failure to the attached view, if any. It registers the returned subscription
 * with the base presenter.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.mvp.contract.DiyStickerContract
import com.peltator.gif.mvp.model.DrawableStickerModel

class DiyStickerPresenter : BasePresenter<DiyStickerContract.View>(), DiyStickerContract.Presenter {
    private val mModel: DrawableStickerModel by lazy { DrawableStickerModel() }

    override fun getStickerList() {
        // The anonymous listener only forwards the outcome; any view that has detached simply
        // misses it.
        mModel.getStickerResourceList(object : DrawableStickerModel.OnGetStickerListListener {
            override fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>) {
                mRootView?.onGetStickerListSuccess(stickerList)
            }

            override fun onGetStickerListFailure() {
                mRootView?.onGetStickerListFailure()
            }
        })?.let {
            addSubscription(it)
        }
    }
}
