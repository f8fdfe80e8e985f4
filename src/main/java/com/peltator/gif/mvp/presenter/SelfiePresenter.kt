/*
 * Presenter that passes selfie sticker, GIF save and frame save requests from its view to a lazily
 * created SelfieModel, then sends the results back through the nullable mRootView. Each method
 * calls checkViewAttached first and then delegates to the model. If the view has gone, mRootView?.
 * drops the callback. Only saveAsGif passes its returned subscription to addSubscription.
 */
package com.peltator.gif.mvp.presenter

import android.graphics.Bitmap
import android.util.SparseArray

import com.common.component.base.BasePresenter
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.SelfieContract
import com.peltator.gif.mvp.model.SelfieModel

class SelfiePresenter :BasePresenter<SelfieContract.View>(), SelfieContract.Presenter {

    private val model by lazy { SelfieModel() }

    override fun getSelfieSticker() {
        checkViewAttached()
        model.getSelfieSticker(0,30){
            // A null or empty result is dropped silently, so the view is told only about non-empty
            // sticker lists.
            if (!it.isNullOrEmpty()){
                mRootView?.onGetSelfieStickerSuccess(it)
            }
        }
    }
    override fun saveAsGif(bitmapArray: SparseArray<Bitmap>, period: Int) {
        checkViewAttached()
        model.saveAsGif(bitmapArray,period,{
            mRootView?.onSaveProgress(it)
        }){gifPath,isFromFlutter->
            mRootView?.onSaveGifResult(gifPath,isFromFlutter)
            // The view gets the result even when gifPath is null; only a non-null path is copied
            // to the album.
            if (gifPath != null)
                copyToAlbum(gifPath)//复制到相册//保存生成的gif到相册
        }?.let { addSubscription(it) }
    }

    /**
     * 保存大头照帧图
     */
    override fun saveFrame(bitmapArray: SparseArray<Bitmap>) {
        checkViewAttached()
        mRootView?.showLoading("")
        model.saveFrame(bitmapArray){paths->
            mRootView?.onSaveFrameResult(paths)
            mRootView?.dismissLoading()
        }
    }
}
