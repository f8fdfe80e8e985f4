/*
 * MVP contract in which the view supplies the GifConfig and the presenter makes a GIF at a new
 * width and height.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.GifConfig

interface GifZoomContract {

    interface View : IBaseView {

        fun getGifConfig(): GifConfig
    }

    interface Presenter : IPresenter<View> {

        fun makeGif(newGifWidth: Int, newGifHeight: Int)
    }
}
