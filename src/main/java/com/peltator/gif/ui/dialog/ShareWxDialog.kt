/*
 * A dialog that lists WeChat size limits and hands the listener a GIF that fits the chosen one:
 * the current file, a cached remake, or a newly made file. newInstance puts the path, config and
 * remake cache into companion fields and then builds the dialog. convertView wires each list click
 * to that decision. A new make goes through the presenter, and onMakeGif caches the result and
 * reports it before dismissing.
 */
package com.peltator.gif.ui.dialog

import android.app.Activity
import android.util.Log
import android.util.SparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.ProgressDialogUtil
import com.peltator.gif.R
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.interfaces.DoShareOrSaveListener
import com.peltator.gif.interfaces.RemakeGifListener
import com.peltator.gif.mvp.contract.GifResultContract
import com.peltator.gif.mvp.presenter.GifResultPresenter
import com.peltator.gif.ui.adapter.WxGifSizeAdapter
import java.io.File

class ShareWxDialog(private val removeWatermark: Boolean = false) : BaseDialog(),
        GifResultContract.View {
    private val mPresenter: GifResultPresenter by lazy {
        GifResultPresenter()
    }
    /**
     * The last chosen limit in megabytes, kept so onMakeGif can rebuild the same cache key that
     * remake used.
     */
    private var mLimitSize = 1f
    private var mListener: RemakeGifListener? = null
    private var mDoShareOrSaveListener: DoShareOrSaveListener? = null
    /**
     * Stops a second makeGif while one is running.
     */
    private var mIsMaking = false

    /**
     * These fields are static, so a later newInstance call replaces the values seen by every
     * instance of this dialog.
     */
    companion object {
        private var gifPath: String? = null
        private var gifConfig: GifConfig? = null
        private lateinit var gifPathMap: SparseArray<String>
        fun newInstance(gifPath: String?, gifPathMap: SparseArray<String>,
                        gifConfig: GifConfig?, removeWatermark: Boolean): ShareWxDialog {
            this.gifPath = gifPath
            this.gifConfig = gifConfig
            this.gifPathMap = gifPathMap
            return ShareWxDialog(removeWatermark)
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_share_wx
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // Paired with detachView in onDestroy.
        mPresenter.attachView(this)
        val rv = holder.getView<RecyclerView>(R.id.rv_wx_size)
        rv.layoutManager = LinearLayoutManager(rv.context)
        // Each pair holds a limit in megabytes and a Boolean that only WxGifSizeAdapter reads.
        val sizeList = mutableListOf(
                Pair(5f, true),
                Pair(4f, true),
                Pair(1f, false),
                Pair(0.5f, false),
                Pair(0.25f, false)
        )
        val adapter = WxGifSizeAdapter(sizeList)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position).first
            val file = File(gifPath)
            val size = file.length().toFloat()
            mLimitSize = item
            // Compares bytes with the limit in bytes. For example, 0.5 gives 524288, so a
            // 600000-byte file goes to remake.
            if (size <= item * 1024 * 1024) {
                mListener?.onRemakeGif(gifPath, GifQuality.SUPER_DEFINITION, GifLoop.INFINITY)
                this.dismissAllowingStateLoss()
            } else {
                Log.e("lei", "remake gif")
                remake(item)
            }
            // Runs after either branch, even when a make has only just been started and no result
            // exists yet.
            mDoShareOrSaveListener?.doShareOrSave()
        }
        rv.adapter = adapter

        holder.setOnClickListener(R.id.tv_cancel) {
            this.dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onKeyBack() {
        this.dismissAllowingStateLoss()
    }

    override fun share(platform: Int, path: String?, type: String) {
    }

    override fun onEncodeWebP(success: Boolean, path: String?) {
    }

    override fun onEncodeApng(success: Boolean, path: String?) {
    }

    private fun remake(limitSize: Float) {
        // The key multiplies the quality value, the loop key and the limit in kilobytes, then
        // truncates to Int. For example, a 0.25 limit contributes 256.
        val key = (GifQuality.SUPER_DEFINITION.quality() * GifLoop.INFINITY.loopKey() * limitSize * 1024).toInt()
        val localPath = gifPathMap.get(key)
        if (localPath != null) {
            Log.e("lei", "remake gifpath:$gifPath")
            mListener?.onRemakeGif(localPath, GifQuality.SUPER_DEFINITION, GifLoop.INFINITY)
            this.dismissAllowingStateLoss()
        } else {
            // An earlier make is still running, so this click only updates mLimitSize.
            if (mIsMaking) return
            mPresenter.makeGif(limitSize, gifPath, GifQuality.SUPER_DEFINITION, GifLoop.INFINITY, removeWatermark)
            mLimitSize = limitSize
            mIsMaking = true
        }
    }

    override fun onMakeGif(success: Boolean, path: String?, remake: Boolean, compress: Boolean) {
        // Cleared before the success check, so a failed make still allows another attempt.
        mIsMaking = false
        if (success) {
            Log.e("lei", "remake success $path")
            // Rebuilds the key with the same formula as remake, using mLimitSize so the result is
            // stored under the limit that was requested.
            val key = (GifQuality.SUPER_DEFINITION.quality() * GifLoop.INFINITY.loopKey() * mLimitSize * 1024).toInt()
            gifPathMap.put(key, path)
            mListener?.onRemakeGif(path, GifQuality.SUPER_DEFINITION, GifLoop.INFINITY)
            this.dismissAllowingStateLoss()
        }
    }

    /**
     * Exposes the companion's config through the view contract.
     */
    override val gifConfig: GifConfig?
        get() = Companion.gifConfig

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(context, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity? {
        return activity
    }

    fun setRemakeGifListener(listener: RemakeGifListener): ShareWxDialog {
        mListener = listener
        return this
    }

    fun setShareOrSaveListener(listener: DoShareOrSaveListener?): ShareWxDialog {
        mDoShareOrSaveListener = listener
        return this
    }
}
