/*
 * MVP contract for locally stored GIFs, in which the presenter lists local paths and extracts
 * frames from one GIF. The view receives the list, an empty-state call and extraction progress,
 * success or a failure message.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import pl.droidsonroids.gif.GifDrawable
import java.util.ArrayList

interface MyGifContract {

    interface View : IBaseView {

        fun onGetDataFormLocal(listPath: ArrayList<String>)

        fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int)

        fun onExtractFrameProgress(progress: Int)

        fun onExtractFrameFailure(msg: String)

        fun onEmptyView()
    }

    interface Presenter : IPresenter<View> {

        fun getDataFormLocal()

        fun extractGif(gifPath: String, gifDrawable: GifDrawable)
    }
}
