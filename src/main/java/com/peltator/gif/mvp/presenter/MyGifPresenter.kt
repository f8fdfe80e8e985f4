/*
 * Lists the saved GIFs for display and extracts frames from a chosen GIF, passing results back to
 * the attached view. Listing is an RxJava chain: the directory is read and filtered on an io
 * thread, paths are collected on the main thread, and the whole list is delivered once the stream
 * completes. Frame extraction is delegated to GifExtractModel, and playback is paused while it
 * runs. Disposables from both flows are registered through addSubscription.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.MyGifContract
import com.peltator.gif.mvp.model.GifExtractModel
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import pl.droidsonroids.gif.GifDrawable

class MyGifPresenter : BasePresenter<MyGifContract.View>(), MyGifContract.Presenter {

    private val mGifExtractModel: GifExtractModel by lazy { GifExtractModel() }

    override fun getDataFormLocal() {
        val listPath = arrayListOf<String>()
        val dis: Disposable =
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                val gifList: List<File>? = orderByDate(GifConstants.DIR_GIF)
                // A missing or empty directory still completes the stream. The view then gets an
                // empty list rather than onEmptyView, which is reached only on an error.
                if (gifList != null && gifList.isNotEmpty()) {
                    gifList.forEach {
                        if (it.isFile) {
                            val separatorIndex = it.path.lastIndexOf(".")
                            // Paths with no dot are skipped. For example, /storage/clips/run.GIF
                            // yields .GIF, which is lowercased to .gif, and is emitted only if the
                            // file is non-empty.
                            if (separatorIndex <= 0) return@forEach
                            val photoSuffix = it.path.substring(separatorIndex).toLowerCase()
                            if (photoSuffix == ".gif" && File(it.absolutePath).length() > 0L) {
                                emitter.onNext(it.absolutePath)
                            }
                        }
                    }
                    emitter.onComplete()
                } else {
                    emitter.onComplete()
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    listPath.add(it)
                }
                .doOnComplete {
                    with(mRootView) {
                        this?.onGetDataFormLocal(listPath)
                    }
                }
                .doOnError {
                    with(mRootView) {
                        this?.onEmptyView()
                    }
                }
                .subscribe()
        addSubscription(dis)
    }

    // Files of the directory, newest first
    private fun orderByDate(fliePath: String): List<File>? {
        val file = File(fliePath)
        if (!file.exists()) return null
        val files = file.listFiles() ?: return null
        if (files.isEmpty()) return null
        // Files are sorted oldest first and then read back by descending index, so modification
        // times 10, 30, 20 become 10, 20, 30 and are returned as 30, 20, 10. Null covers a missing
        // directory, a failed listing and an empty one.
        files.sortBy { it.lastModified() }
        return (files.size - 1 downTo 0).map { files[it] }
    }

    override fun extractGif(gifPath: String,gifDrawable: GifDrawable) {
        checkViewAttached()
        // Playback stays paused during extraction and is restarted in both the success and failure
        // callbacks. Progress passes through without touching playback.
        gifDrawable.pause()
        val disposable = mGifExtractModel.extractQuickly(gifPath, gifDrawable,object :
            GifExtractModel.OnExtractFrameListener {
            override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                with(mRootView) {
                    this?.onExtractFrameSuccess(gifFrameList, gifSpeed)
                }
                gifDrawable.start()
            }

            override fun onExtractFrameProgress(progress: Int) {
                with(mRootView) {
                    this?.onExtractFrameProgress(progress)
                }
            }

            override fun onExtractFrameFailure(msg: String) {
                with(mRootView) {
                    this?.onExtractFrameFailure(msg)
                }
                gifDrawable.start()
            }

        })
        // The model may return no disposable, in which case nothing is registered.
        disposable?.let {
            addSubscription(disposable)
        }
    }

}
