/*
 * MVP contract for GIF search, in which the presenter extracts frames from a GifDrawable and looks
 * up a cipher. The view receives search results and later pages, downloaded file paths, extraction
 * progress and outcomes, and the cipher lookup result.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.bean.GifSearchResult
import pl.droidsonroids.gif.GifDrawable
import java.util.ArrayList

interface GifSearchContract {

    interface View : IBaseView {

        fun onSuccessGif(model: GifSearchResult)

        fun onLoadMoreGif(model: GifSearchResult)

        fun downLoadedFile(path: String)

        fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int)

        fun onExtractFrameProgress(progress: Int)

        fun onExtractFrameFailure(msg: String)

        /**
         * cipherBean may be null and is reported together with isSuccess.
         */
        fun onSearchCipher(cipherBean: CipherBean?, isSuccess: Boolean)

    }

    interface Presenter : IPresenter<View> {

        fun extractGif(gifPath: String, gifDrawable: GifDrawable)

        fun searchCipher(cipher: String)
    }
}
