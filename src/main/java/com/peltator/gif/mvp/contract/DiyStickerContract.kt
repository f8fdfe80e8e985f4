/*
 * MVP contract in which the presenter fetches a sticker list and the view receives either the
 * StickerResourceBean list or a failure that carries no detail.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.StickerResourceBean

interface DiyStickerContract {

    interface View : IBaseView {

        fun onGetStickerListFailure()

        fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>)
    }

    interface Presenter : IPresenter<View> {

        fun getStickerList()
    }
}
