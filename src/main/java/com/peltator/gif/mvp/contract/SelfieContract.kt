/*
 * MVP contract for selfies, in which the presenter fetches selfie stickers and saves a SparseArray
 * of bitmaps either as frames or as a GIF with a period. The view receives the stickers, save
 * progress, the saved frame paths and the GIF result.
 */
package com.peltator.gif.mvp.contract

import android.graphics.Bitmap
import android.util.SparseArray
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.SelfieStickerBean
import java.util.ArrayList

interface SelfieContract {

    interface View : IBaseView {

        fun onGetSelfieStickerSuccess(stickerList: List<SelfieStickerBean>)

        fun onSaveProgress(progress: Int)

        fun onSaveFrameResult(frameList: ArrayList<String>)

        /**
         * The path may be null and is reported together with a success flag.
         */
        fun onSaveGifResult(path: String?, success: Boolean)
    }

    interface Presenter : IPresenter<View> {

        fun getSelfieSticker()

        fun saveAsGif(bitmapArray: SparseArray<Bitmap>, period: Int)

        fun saveFrame(bitmapArray: SparseArray<Bitmap>)
    }
}
