/*
 * Runs the GIF search screen's work: paged keyword searches, downloading a chosen GIF to local
 * storage, frame extraction and lookup by cipher. Each of the three models is created lazily on
 * first use. Each call hands its result to the attached view through mRootView, so results
 * arriving after the view is gone are dropped. The download is a suspend call that collects a flow
 * of states. Extraction returns a disposable that is registered with the base presenter.
 */
package com.peltator.gif.mvp.presenter

import android.content.Context
import android.util.Log
import com.common.component.base.BasePresenter
import com.valnedor.filescan.net.download.DownLoadStates
import com.valnedor.filescan.net.download.DownLoadUtils
import com.valnedor.filescan.net.download.IDowloadBuild
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.GifSearchContract
import com.peltator.gif.mvp.model.CipherModel
import com.peltator.gif.mvp.model.GifExtractModel
import com.peltator.gif.mvp.model.GifSearchModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import pl.droidsonroids.gif.GifDrawable
import java.io.File

class GifSearchPresenter : BasePresenter<GifSearchContract.View>(), GifSearchContract.Presenter {

    private val mModel by lazy { GifSearchModel() }

    private val mCipherModel by lazy { CipherModel() }
    private val mGifExtractModel by lazy { GifExtractModel() }

    /**
     * Loads the first page. Only a success callback is passed, and it both dismisses the loading
     * indicator and delivers the list.
     */
    fun queryGifLists(text: String, limit: Int, startPos: Int) {
        mRootView?.showLoading("正在搜索")
        mModel.queryGifLists(text, limit, startPos, {
            mRootView?.dismissLoading()
            mRootView?.onSuccessGif(it)

        })
    }

    /**
     * Fetches the next page without a loading indicator and passes it to onLoadMoreGif for
     * appending.
     */
    fun queryMoreGifLists(text: String, limit: Int, startPos: Int) {
        mModel.queryGifLists(text, limit, startPos, {
            mRootView?.onLoadMoreGif(it)
        })
    }

    /**
     * Suspends in the caller's coroutine until the download flow completes. Errors are only
     * logged, progress states are ignored, and only success reaches the view.
     */
    suspend fun goEditPage(context: Context, originUrl: String) {
        DownLoadUtils.download(originUrl, object : IDowloadBuild() {
            override fun getContext(): Context {
                return context
            }

            override fun getDowloadFile(): File {
                // Names the target after the current millis, so 123456 gives DIR_GIF_EFFECTS +
                // "123456.gif".
                val currentTimeMillis = System.currentTimeMillis()
                val mPath = GifConstants.DIR_GIF_EFFECTS + currentTimeMillis + ".gif"
                // Creates the effects directory if it is missing, so the returned file's parent
                // exists.
                if (!File(GifConstants.DIR_GIF_EFFECTS).exists()) {
                    File(GifConstants.DIR_GIF_EFFECTS).mkdirs()
                }
                val file = File(mPath)
                return file
            }
        }).collect {
            when (it) {
                is DownLoadStates.DownloadError -> {
                    Log.e("refresh", "下载失败$it")
                }
                is DownLoadStates.DownloadSuccess -> {
                    // Switches to the main dispatcher before touching the view, since the flow may
                    // be collected on another thread.
                    withContext(Dispatchers.Main) {
                        mRootView?.downLoadedFile(it.uri.path.toString())
                    }
                    Log.e("refresh", it.uri.path.toString())
                }
                is DownLoadStates.DownloadProcess -> {
                }
            }
        }
    }

    /**
     * Fails fast through checkViewAttached if no view is attached. The listener forwards success
     * with the frame paths and speed, progress, and failure text to the view.
     */
    override fun extractGif(gifPath: String, gifDrawable: GifDrawable) {
        checkViewAttached()
        val disposable = mGifExtractModel.extractQuickly(gifPath, gifDrawable, object : GifExtractModel.OnExtractFrameListener {
            override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
                mRootView?.onExtractFrameSuccess(gifFrameList, gifSpeed)
            }

            override fun onExtractFrameProgress(progress: Int) {
                mRootView?.onExtractFrameProgress(progress)
            }

            override fun onExtractFrameFailure(msg: String) {
                mRootView?.onExtractFrameFailure(msg)
            }
        })
        // The model may return null, and then nothing is registered.
        disposable?.let(this::addSubscription)
    }

    /**
     * On success the view gets the data with true; on failure it gets null with false.
     */
    override fun searchCipher(cipher: String) {
        mCipherModel.getDataByCipher(cipher, {
            mRootView?.onSearchCipher(it, true)
        }, {
            mRootView?.onSearchCipher(null, false)
        })
    }

}
