/*
 * Saves the frames the user selected. An empty selection only shows a toast. Otherwise each frame
 * is processed on an IO thread while the main thread shows a progress dialog and then a success or
 * failure toast. This class does not build GIFs, so makeGif does nothing.
 */
package com.peltator.gif.result.magic

import com.common.component.utils.AlbumNotifyUtils
import com.common.component.utils.FileUtils
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.ui.activity.GifResultActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GifFrameMarker(override var mRootView: GifResultActivity?) : AbsGifMaker(mRootView) {
    override fun saveFrames(selectedFrames: ArrayList<String>) {
        super.saveFrames(selectedFrames)
        if (selectedFrames.isEmpty()) {
            mRootView?.applicationContext?.let {
                mRootView?.getString(R.string.toast_select_saved_frame)?.let { it1 ->
                    ToastUtils.showShort(
                        it, it1
                    )
                }
            }
        } else {
            Observable.create<Int> { emitter ->
                var index = 0
                // index counts up from 1 and the division is integer, so three frames report 33,
                // 66 and 100.
                for (url in selectedFrames) {
                    index++
                    if (FileUtils.isContentUriPath(url)) {
                        emitter.onNext(index * 100 / selectedFrames.size)
                    } else {
                        // File paths are inserted into the media store synchronously, which is why
                        // the loop runs on the IO scheduler.
                        AlbumNotifyUtils.insertImageToMediaStoreSync(mRootView, url, 0L)
                        emitter.onNext(index * 100 / selectedFrames.size)
                    }
                }
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    mRootView?.getString(R.string.toast_save_frame_progress, it)?.let { it1 ->
                        ProgressDialogUtil.showProgress(mRootView,
                            it1
                        )
                    }
                }
                .doOnComplete {
                    // Completion closes the dialog opened by the progress updates before the
                    // success toast is shown.
                    ProgressDialogUtil.dismiss()
                    mRootView?.let {
                        ToastUtils.showShort(
                            it, mRootView!!.getString(R.string.toast_save_success)
                        )
                    }
                }
                .doOnError {
                    // An error shows the failure toast while the screen is still attached.
                    mRootView?.let {
                        ToastUtils.showShort(
                            it, mRootView!!.getString(R.string.toast_save_failure)
                        )
                    }
                }
                .subscribe()
        }
    }

    override fun makeGif(params: GifMakeParams) {

    }
}
