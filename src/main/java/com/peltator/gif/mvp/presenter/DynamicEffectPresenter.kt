/*
 * Presents a feed of GIF effects and prepares chosen GIFs for editing, routing each view request
 * to DynamicEffectModel or GifExtractModel and passing the results back to the attached view. Feed
 * loading and the like/unlike actions go through DynamicEffectCallback instances. goEditPage is a
 * suspend function that downloads a GIF into GifConstants.DIR_GIF_EFFECTS and reports the local
 * path. extractGif splits a GIF into frames and forwards progress, success and failure to the
 * view. Every view call goes through the nullable mRootView, so a detached view simply receives
 * nothing.
 */
package com.peltator.gif.mvp.presenter

import android.content.Context
import android.util.Log
import com.common.component.base.BasePresenter
import com.valnedor.filescan.net.download.DownLoadStates
import com.valnedor.filescan.net.download.DownLoadUtils
import com.valnedor.filescan.net.download.IDowloadBuild
import com.peltator.gif.bean.DynamicEffectBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.DynamicEffectContract
import com.peltator.gif.mvp.model.DynamicEffectModel
import com.peltator.gif.mvp.model.GifExtractModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import pl.droidsonroids.gif.GifDrawable

class DynamicEffectPresenter : BasePresenter<DynamicEffectContract.View>(),
    DynamicEffectContract.Presenter {

    /**
     * Both models are created on first use, so a presenter that never loads or extracts builds
     * neither.
     */
    private val model: DynamicEffectModel by lazy { DynamicEffectModel() }
    private val mGifExtractModel: GifExtractModel by lazy { GifExtractModel() }

    /**
     * 加载动效数据
     */
    override fun loadDynamicEffects(skip: Int, limit: Int,userId: String) {
        // The loading indicator is shown only after this check, and the callback below dismisses
        // it on both success and failure.
        checkViewAttached()
        mRootView?.showLoading("正在加载")
        // On success the indicator is dismissed before the list reaches the view, so
        // loadDataSuccess runs with it already hidden; failure only hides it and sends no data.
        model.loadEffects(skip, limit, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
                mRootView?.dismissLoading()
                mRootView?.loadDataSuccess(effects)
            }

            override fun onFailed() {
                mRootView?.dismissLoading()
            }
        })
    }

    /**
     * 加载更多动效数据
     */
    override fun loadMoreDynamicEffects(skip: Int, limit: Int,userId: String) {
        checkViewAttached()
        // No indicator is shown for paging, and results go to loadMoreDataSuccess rather than
        // loadDataSuccess so the view can treat them as an added page.
        model.loadEffects(skip, limit, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
                mRootView?.loadMoreDataSuccess(effects)
            }

            override fun onFailed() {
                mRootView?.dismissLoading()
            }
        })
    }

    /**
     * 下载文件
     */
    override suspend fun goEditPage(context: Context, originUrl: String) {
        // download returns a flow of DownLoadStates; collect suspends goEditPage until that flow
        // completes.
        DownLoadUtils.download(originUrl, object : IDowloadBuild() {
            override fun getContext(): Context {
                return context
            }

            override fun getDowloadFile(): File {
                // The name is built by plain concatenation, so the directory constant must end
                // with a separator; for example, the constant followed by 1234567890123.gif.
                var fileName: String = GifConstants.DIR_GIF_EFFECTS
                fileName += System.currentTimeMillis()
                fileName += ".gif"

                // The directory is created before the File is returned so the downloader has
                // somewhere to write; the result of mkdirs is not checked.
                if (!File(GifConstants.DIR_GIF_EFFECTS).exists()) {
                    File(GifConstants.DIR_GIF_EFFECTS).mkdirs()
                }

                return File(fileName)
            }
        }).collect {
            when (it) {
                is DownLoadStates.DownloadSuccess -> {
                    // The view is updated on the main dispatcher because collection runs in the
                    // caller's coroutine context, which may not be the main thread.
                    withContext(Dispatchers.Main) {
                        mRootView?.downLoadedFile(it.uri.path.toString())
                    }
                    Log.e("refresh", it.uri.path.toString())
                }
                is DownLoadStates.DownloadError -> {
                    Log.e("refresh", "下载失败" + it)
                }
                else -> {}
            }
        }
    }

    override fun extractGif(gifPath: String, gifDrawable: GifDrawable) {
        checkViewAttached()
        // extractQuickly may return null; only a non-null disposable is passed to addSubscription.
        val disposable = mGifExtractModel.extractQuickly(gifPath, gifDrawable, object :
            GifExtractModel.OnExtractFrameListener {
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
        disposable?.let { addSubscription(it) }
    }

    override fun likeGif(id: String, userId: String) {
        // The request is sent and its outcome is ignored, because both callbacks are empty and the
        // view is never told; the three methods below follow the same pattern.
        model.likeGif(id, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
            }

            override fun onFailed() {
            }
        })
    }

    override fun cancelLikeGif(id: String, userId: String) {
        model.cancelLikeGif(id, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
            }

            override fun onFailed() {
            }
        })
    }

    override fun unlikeGif(id: String, userId: String) {
        model.unlikeGif(id, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
            }

            override fun onFailed() {
            }
        })
    }

    override fun cancelUnlikeGif(id: String, userId: String) {
        model.cancelUnlikeGif(id, userId, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) {
            }

            override fun onFailed() {
            }
        })
    }
}
