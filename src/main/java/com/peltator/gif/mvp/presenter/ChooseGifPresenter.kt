/*
 * Loads the saved GIFs from the app's GIF folder, extracts frames from a chosen GIF and builds new
 * GIFs, forwarding each result to the attached view. Canvas sizing and GIF building go to a lazily
 * created ChooseGifModel, and frame extraction goes to a GifExtractModel. The folder scan runs as
 * an RxJava chain. Each Disposable these operations produce is passed to addSubscription. Results
 * reach mRootView through null-safe calls, so if no view is attached the result is dropped.
 */
package com.peltator.gif.mvp.presenter

import android.app.Activity
import android.content.Intent

import com.common.component.base.BasePresenter
import com.peltator.gif.R
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.interfaces.OnMakeGifListener
import com.peltator.gif.mvp.contract.MyGifContract
import com.peltator.gif.mvp.model.ChooseGifModel
import com.peltator.gif.mvp.model.GifExtractModel
import com.peltator.gif.ui.activity.GifResultActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import pl.droidsonroids.gif.GifDrawable

class ChooseGifPresenter : BasePresenter<MyGifContract.View>(),
    MyGifContract.Presenter {

    /**
     * 画布与GIF制作model
     */
    private val mModel: ChooseGifModel by lazy { ChooseGifModel() }

    /**
     * GIF抽帧
     */
    private val mGifExtractModel: GifExtractModel by lazy { GifExtractModel() }

    /**
     * 获取画布，Gif真实 / 压缩 尺寸
     */
    fun getCanvasSize(
        lstImages: List<String>,
        canvas: CanvasType,
        isKeepOriginalSize: Boolean = false,
        maxAvailableHeight: Int = CanvasType.maxAvailableHeight
    ): Pair<Int, Int> =
        mModel.getCanvasSize(lstImages, canvas, isKeepOriginalSize, maxAvailableHeight)

    /**
     * The folder scan runs on the io scheduler. Paths are collected on the main thread, and the
     * whole list goes to the view in one call on completion.
     */
    override fun getDataFormLocal() {
        val lstImages = ArrayList<String>()
        val disposable = Observable
            .create<String> { emitter ->
                val files = orderByDate(GifConstants.DIR_GIF)
                // A missing or empty folder completes at once, so the view gets an empty list
                // rather than the empty view.
                if (files == null || files.isEmpty()) {
                    emitter.onComplete()
                    return@create
                }
                for (file in files) {
                    if (file.isFile) {
                        // A dot at index 0 or no dot at all skips the entry. The lowercase compare
                        // accepts "/a/b.GIF" as ".gif".
                        val i = file.path.lastIndexOf(".")
                        if (i <= 0) {
                            continue
                        }
                        val endStr = file.path.substring(i).toLowerCase()
                        // Only non-empty files with a gif extension are emitted.
                        if (
                            endStr == ".gif"
                            && File(file.absolutePath).length() > 0
                        ) {
                            emitter.onNext(file.absolutePath)
                        }
                    }
                }
                emitter.onComplete()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // This runs after observeOn, so the shared list is only touched on the main
                // thread.
                lstImages.add(it)
            }
            .doOnComplete {
                mRootView?.onGetDataFormLocal(lstImages)
            }
            .doOnError {
                mRootView?.onEmptyView()
            }
            .subscribe()
        addSubscription(disposable)
    }

    /**
     * 条件排序
     */
    private fun orderByDate(fliePath: String): List<File>? {
        val fileList: MutableList<File>
        val file = File(fliePath)
        // This returns null when the directory can't be listed or has no entries, which the caller
        // treats as nothing to show.
        val files = file.listFiles() ?: return null
        if (files.isEmpty()) {
            return null
        }
        val sortedFiles = file.listFiles()
        sortedFiles.sortBy { it.lastModified() }
        fileList = mutableListOf()
        // Walking the ascending sort backwards puts the newest first. For example, times 1, 3, 2
        // sort to 1, 2, 3 and come out 3, 2, 1. Subdirectories stay in the list, and the caller
        // filters them.
        for (index in sortedFiles.size - 1 downTo 0) {
            fileList.add(sortedFiles[index])
        }
        return fileList
    }

    /**
     * 对GIF进行抽帧
     */
    override fun extractGif(gifPath: String, gifDrawable: GifDrawable) {
        // Progress, success and failure callbacks are relayed unchanged to the view.
        checkViewAttached()
        val desposable = mGifExtractModel.extractQuickly(
            gifPath, gifDrawable,
            object : GifExtractModel.OnExtractFrameListener {
                override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                    mRootView?.onExtractFrameSuccess(gifFrameList, gifSpeed)
                }

                override fun onExtractFrameProgress(progress: Int) {
                    mRootView?.onExtractFrameProgress(progress)
                }

                override fun onExtractFrameFailure(msg: String) {
                    mRootView?.onExtractFrameFailure(msg)
                }
            }
        )
        // extractQuickly can return null, in which case nothing is registered.
        desposable?.let { addSubscription(it) }
    }

    /**
     * 制作GIF
     */
    fun makeGif(activity: Activity, gifConfig: GifConfig) {
        val disposable = mModel.makeGif(
            activity,
            gifConfig,
            object : OnMakeGifListener {

                // The progress value is multiplied by 100 before formatting, so 0.42 is passed as
                // 42.0.
                override fun onProgress(progrees: Float) {
                    mRootView?.showLoading(
                        String.format(
                            activity.resources.getString(R.string.toast_gif_create_progress),
                            progrees * 100
                        )
                    )
                }

                // The result screen opens with request code 258 and gets the path and config as
                // extras. Loading is dismissed, and then the file is copied to the album.
                override fun onMakeGifSucceed(path: String) {
                    activity.startActivityForResult(
                        Intent(activity, GifResultActivity::class.java)
                            .putExtra("extra_gif_path", path)
                            .putExtra("extra_gif_config", gifConfig),
                        258
                    )
                    mRootView?.dismissLoading()

                    path.copyToAlbum()
                }

                // Failure only hides the loading indicator and shows no message.
                override fun onMakeGifFail() {
                    mRootView?.dismissLoading()
                }
            }
        )
        disposable?.let { addSubscription(it) }
    }
}
