/*
 * MVP contract for drawable stickers, in which the presenter loads the sticker list, unzips a GIF
 * sticker from a URL into a folder and extracts frames from a GifDrawable.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.StickerResourceBean
import pl.droidsonroids.gif.GifDrawable

interface DrawableStickerContract {

    interface View : IBaseView {

        fun onGetStickerListFailure()

        fun onGetStickerListSuccess(stickerList: List<StickerResourceBean>)

        /**
         * On success the view receives the frame folder, the list of frame paths and a Double
         * frame delay.
         */
        fun onUnzipGifStickerSuccess(gifFrameFolder: String, frameList: List<String>, imageDelay: Double)

        fun onUnzipGifStickerFailure()
    }

    interface Presenter : IPresenter<View> {

        fun getStickerList()

        /**
         * imageDelay is a Double, the same type as the delay that onUnzipGifStickerSuccess
         * reports.
         */
        fun unZipFile(url: String, unZipFileDir: String, imageDelay: Double)

        fun extractGif(gifPath: String, gifDrawable: GifDrawable)
    }
}
