/*
 * Coordinates the DIY editor. It builds a GIF from frame paths after a storage permission request,
 * then opens the result screen. It also warms three caches ahead of use: face URLs, face bitmaps
 * and short texts. Work runs through two lazily created models. Subscriptions returned by the
 * model are registered so the base presenter can track them.
 */
package com.peltator.gif.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.common.component.base.BasePresenter
import com.common.component.utils.GlideUtils
import com.luck.picture.lib.permissions.RxPermissions
import com.orhanobut.logger.Logger
import com.peltator.gif.R
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.diy.cache.DiyTextCache
import com.peltator.gif.diy.cache.FaceMemoryCache
import com.peltator.gif.diy.cache.FaceUrlCache
import com.peltator.gif.mvp.contract.DiyContract
import com.peltator.gif.mvp.model.DiyFaceModel
import com.peltator.gif.mvp.model.DiyModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.ui.activity.GifResultActivity
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class DiyPresenter : BasePresenter<DiyContract.View>(), DiyContract.Presenter {

    private val diyModel: DiyModel by lazy {
        DiyModel()
    }
    private val faceModel: DiyFaceModel by lazy {
        DiyFaceModel()
    }

    /**
     * Returns early without any work or callback when the view has no current activity. Progress,
     * failure and success are reported through loading indicators on the view rather than through
     * block.
     */
    override fun makeGif(gifSpeed: Int, gifPaths: ArrayList<String>, block: (String) -> Unit) {
        Logger.d(gifPaths)
        checkViewAttached()
        val activity = mRootView?.curActivity ?: return
        // Snapshots the view's config for these paths and speed before the asynchronous work, so
        // the result screen gets the config as it was at request time.
        val ref = Ref.ObjectRef<GifConfig?>().apply {
            element = mRootView?.getConfig(gifPaths, gifSpeed)
        }
        // The model's make call happens inside the permission callback, so no GIF work starts
        // until the request completes.
        RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe({ b ->
                diyModel.make(
                    gifPaths,
                    gifSpeed,
                    object : OnMakeListener {
                        override fun onMakeSucceed(path: String) {
                            // Hands the finished file path and the captured config to the result
                            // activity, then clears the loading indicator.
                            val fromFeatureIntent = Intent(activity, GifResultActivity::class.java).apply {
                                putExtra("extra_gif_path", path)
                                putExtra("extra_gif_config", ref.element)
                            }
                            activity.startActivityForResult(fromFeatureIntent, 258)
                            mRootView?.dismissLoading()
                        }

                        override fun onMakeFail() {
                            mRootView?.dismissLoading()
                        }

                        // Progress is scaled by 100 before formatting, so a model value of 0.42
                        // shows as 42 in the progress string.
                        override fun onProgress(progress: Float) {
                            mRootView?.apply {
                                showLoading(
                                    String.format(activity.resources.getString(R.string.toast_gif_create_progress), progress * 100f)
                                )
                            }
                        }
                    }
                )?.let {
                    addSubscription(it)
                }
            }) { p0 ->

            }
    }

    /**
     * Each returned face URL is always recorded in the URL cache. Its bitmap is preloaded into the
     * memory cache, keyed by that URL, only while the view still has an activity. Load errors are
     * ignored.
     */
    override fun getFaces(limit: Int, skip: Int) {
        faceModel.getFaces(
            limit,
            skip
        ) {
            it.map {
                it.url
            }.forEach {
                FaceUrlCache.putFaceUrl(it)

                if (mRootView?.curActivity != null) {
                    GlideUtils.loadImageBackBitmap(
                        mRootView?.curActivity, it,
                        successBack = { bitmap ->
                            FaceMemoryCache.put(it, bitmap)
                        },
                        errorBack = {

                        }
                    )
                }
            }
        }
    }


    override fun getTexts() {
        diyModel.getTexts {
            it.forEach {
                it.list.forEach {
                    // Only texts shorter than 18 characters are cached: a 17-character phrase is
                    // kept and an 18-character one is skipped.
                    if (it.length < 18) {
                        DiyTextCache.putText(it)
                    }
                }
            }
        }
    }
}
