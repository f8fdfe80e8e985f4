/*
 * Presenter for text sticker fonts. It loads a Typeface from a local file, downloads a font file
 * and then loads it, and fetches the list of available fonts. Download callbacks switch to the UI
 * thread with the current activity's runOnUiThread before touching the view. The stickerTypefaces
 * entry is updated on whichever thread the callback runs on. A failure to fetch the font list is
 * ignored.
 */
package com.peltator.gif.mvp.presenter

import android.graphics.Typeface

import com.common.component.base.BasePresenter
import com.peltator.gif.bean.StickerTypeface
import com.peltator.gif.bean.TypefaceBean
import com.peltator.gif.interfaces.DownloadListener
import com.peltator.gif.mvp.contract.TextStickerContract
import com.peltator.gif.mvp.model.TextStickerModel

class TextStickerPresenter : BasePresenter<TextStickerContract.View>(),TextStickerContract.Presenter {
    private val mModel by lazy { TextStickerModel() }

    override fun loadTypeFace(filePath: String): Typeface? {
        return mModel.loadTypeFace(filePath)
    }

    /**
     * position must be a valid index into stickerTypefaces, because onComplete writes to that
     * slot.
     */
    override fun loadTypeFace(filePath: String, stickerTypefaces: List<StickerTypeface>, position: Int) {
        mModel.downloadTypeface(filePath,object : DownloadListener{
            // Download progress is not forwarded to the view.
            override fun onProgress(p: Int) {
            }

            override fun onFail(errMsg: String) {
                // If getCurActivity returns null, neither the error nor dismissLoading reaches the
                // view.
                mRootView?.getCurActivity()?.runOnUiThread {
                    mRootView?.downloadFailed(errMsg)
                    mRootView?.dismissLoading()
                }
            }

            override fun onComplete(path: String) {
                val typeface = mModel.loadTypeFace(path)
                // The shared list entry is updated before the view is notified, so the view
                // already sees the new typeface.
                stickerTypefaces[position].typeface = typeface//重新赋值
                mRootView?.getCurActivity()?.runOnUiThread {
                    mRootView?.downloadComplete(typeface,path)
                    mRootView?.dismissLoading()
                }
            }

        })
    }
    override fun getTypefaceList() {
        mModel.getTypefaceList(object : TextStickerModel.OnGetTypefaceListListener{
            // Failure is swallowed, and the view gets no callback.
            override fun onGetTypefaceListFailure() {

            }

            override fun onGetTypefaceListSuccess(typefaceList: List<TypefaceBean>) {
                mRootView?.onGetTypefaceListSuccess(typefaceList)
            }

        })
    }
}
