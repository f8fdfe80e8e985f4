/*
 * Shows a crop dialog that cycles through a list of image files on a timer and lets the user pick
 * a crop ratio, rotate in 90-degree steps, mirror or reset, recording each choice in a shared
 * CutParams. newInstance must be called first, because it stores the size, period, params and file
 * list in companion fields that onViewCreated reads. It also keeps a copy of the params as
 * lastCutParams, so the earlier mirror, rotation and frame are replayed once after the first frame
 * is posted. A background Flowable ticks every period, reuses or decodes a fit-center bitmap and
 * posts it to the crop view on the UI thread. Completing hands the params to the listener and, if
 * a crop listener is set, delivers the cropped result before dismissing.
 */
package com.peltator.gif.ui.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.peltator.gif.R
import com.peltator.gif.bean.CropRatio
import com.peltator.gif.bean.CutParams
import com.peltator.gif.bean.TabItem
import com.peltator.gif.cache.LRULimitedMemoryCache
import com.peltator.gif.interfaces.CutBitmapListener
import com.peltator.gif.ui.adapter.CropRatioAdapter
import com.peltator.gif.widget.cut.CropView
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_cut.*
import java.util.concurrent.TimeUnit

class CutDialog : BaseDialog(), View.OnClickListener {

    private lateinit var mCropAdapter: CropRatioAdapter
    private var mListener: CutBitmapListener? = null
    private var mCropListener: CropView.OnCropListener? = null
    private var mPlayDisposable: Disposable? = null
    /**
     * Running rotation in degrees, kept between -360 and 360 by the remainder in rotateBitmap; it
     * starts from lastCutParams so a reopened dialog continues from the stored angle.
     */
    private var mRotateDegree: Float = 0f
    private var mIsMirror = false
    /**
     * Makes recover() act only on the first tick, so the stored transforms are not reapplied to
     * every later frame.
     */
    private var mHasRecovered = false
    /**
     * Maps file path to the already scaled bitmap so later cycles skip decoding; it is written
     * only on the UI thread and emptied in onDestroy.
     */
    private val mLruLimitedMemoryCache = LRULimitedMemoryCache()

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_cut_cancel, this)
        holder.setOnClickListener(R.id.tv_cut_complete, this)
        holder.setOnClickListener(R.id.tv_cut_rotate_left, this)
        holder.setOnClickListener(R.id.tv_cut_rotate_right, this)
        holder.setOnClickListener(R.id.tv_cut_mirror, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read from the snapshot rather than cutParams, since cutParams is mutated as the user
        // edits.
        mRotateDegree = lastCutParams.rotateDegree
        mIsMirror = lastCutParams.isMirror

        // set cut size
        cutParams.cutSize = cutSize

        // 显示一张图裁剪
        iv_crop.setOnCropFinishListener {
            // Both the view's frame rectangle and the rectangle from calcOriCropRect are stored
            // after every crop change, so the complete button can pass them on without asking the
            // view again.
            cutParams.frameRectF = it
            cutParams.cropRectF = iv_crop.calcOriCropRect()
        }
        // 每个周期播放下一张
        mPlayDisposable = Flowable.interval(0, period, TimeUnit.MILLISECONDS)
                .onBackpressureBuffer()
                .take(Long.MAX_VALUE)
                .map { t: Long ->
                    return@map (t % listImages.size).toInt()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .forEach {
                    // The tick was turned into an index by the remainder: with 3 images, ticks
                    // 0,1,2,3,4 show images 0,1,2,0,1. This runs on an io thread, so the view is
                    // touched only inside runOnUiThread, and nothing is posted once the dialog has
                    // no activity.
                    var bitmap = mLruLimitedMemoryCache.get(listImages[it]) as Bitmap?
                    if (bitmap != null) {
                        activity?.runOnUiThread {
                            iv_crop?.setBitmap(bitmap)
                        }
                    } else {
                        // On a cache miss the file is decoded and scaled to cutSize off the main
                        // thread; if decoding or scaling returns null, this tick shows nothing
                        // new.
                        bitmap = MyBitmapFactory.decodeFile(listImages[it])
                        if (bitmap != null) {
                            val fixCutSizeBitmap = BitmapUtils.getFitCenterBitmap(bitmap, cutSize)
                            if (fixCutSizeBitmap != null) {
                                activity?.runOnUiThread {
                                    // 将此次请求结果存入内存
                                    mLruLimitedMemoryCache.put(listImages[it], fixCutSizeBitmap)
                                    iv_crop?.setBitmap(fixCutSizeBitmap)
                                }
                            }
                        }
                    }

                    // Called after the bitmap post, so recover's own runOnUiThread is queued
                    // behind setBitmap and its transforms land on a view that already holds an
                    // image.
                    recover()
                }

        initRvCropRatio()
        initTabCut()
    }

    /**
     * Tab positions 0, 1 and 2 follow the order in which the entries are added below.
     */
    private fun initTabCut() {
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabItem(getString(R.string.text_edit_cut)))
        mTabEntities.add(TabItem(getString(R.string.text_cut_rotate)))
        mTabEntities.add(TabItem(getString(R.string.text_edit_reset)))

        tab_cut.setTabData(mTabEntities)
        tab_cut.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        rv_crop_ratio.visibility = View.VISIBLE
                        cl_rotate.visibility = View.GONE
                    }
                    1 -> {
                        rv_crop_ratio.visibility = View.GONE
                        cl_rotate.visibility = View.VISIBLE
                    }
                    2 -> {
                        // The confirmation cannot be cancelled by tapping outside, and both
                        // buttons switch back to tab 0, so the reset tab never stays selected.
                        AlertDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_restore_cut))
                                .setMessage(getString(R.string.dialog_content_restore_cut))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.text_edit_reset)) { _, _ ->
                                    tab_cut.currentTab = 0
                                    rv_crop_ratio.visibility = View.VISIBLE
                                    cl_rotate.visibility = View.GONE
                                    restoreBitmap()
                                    // After a reset, the first ratio is reselected and pushed to
                                    // the view so the list and the crop frame agree again.
                                    val cropRatio = mCropAdapter.selectItem(0)
                                    if (cropRatio != null) {
                                        iv_crop.cropMode = cropRatio
                                    }
                                }
                                .setNegativeButton(getString(R.string.dialog_btn_cancel)) { _, _ ->
                                    tab_cut.currentTab = 0
                                    rv_crop_ratio.visibility = View.VISIBLE
                                    cl_rotate.visibility = View.GONE
                                }
                                .show()
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initRvCropRatio() {
        rv_crop_ratio.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // selectItem returns the chosen ratio or null; the view's crop mode changes only for a
        // non-null result.
        mCropAdapter = CropRatioAdapter(CropRatio.cropRatioList()).apply {
            setOnItemClickListener { _, _, position ->
                val cropRatio = selectItem(position)
                if (cropRatio != null) {
                    iv_crop.cropMode = cropRatio
                }
            }
        }
        rv_crop_ratio.adapter = mCropAdapter
    }

    private fun recover() {
        if (!mHasRecovered) {
            mHasRecovered = true

            // Mirror is applied before rotation, matching the order used when restoring.
            activity?.runOnUiThread {
                if (mIsMirror)
                    iv_crop.reverseY()
                if (mRotateDegree != 0f)
                    iv_crop.rotateImage(mRotateDegree.toInt())

                val frameRect = lastCutParams.frameRectF
                if (frameRect != null) {
                    // The stored frame is set 100 ms later rather than at once, after the mirror
                    // and rotation calls above.
                    iv_crop.postDelayed({
                        iv_crop.setFrameRectF(frameRect)
                    }, 100)
                }
            }
        }
    }

    override fun onKeyBack() {
        // Dismissing with state loss allowed means a back press after state saving does not throw.
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the interval, so no further decode or UI post is scheduled after
        // destruction.
        mPlayDisposable?.dispose()
        mLruLimitedMemoryCache.clear()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cut_cancel -> {
                dismiss()
            }
            R.id.tv_cut_complete -> {
                onCutBitmap()
            }
            R.id.tv_cut_rotate_left -> {
                rotateBitmap(true)
            }
            R.id.tv_cut_rotate_right -> {
                rotateBitmap(false)
            }
            R.id.tv_cut_mirror -> {
                mirrorBitmap()
            }
        }
    }

    private fun onCutBitmap() {
        // The listener receives the params before cropping starts. With a crop listener, dismissal
        // waits until the crop result has been delivered on the view's thread.
        mListener?.onCutBitmap(cutParams)
        if (mCropListener != null) {
            iv_crop.cropImage {
                iv_crop.post {
                    mCropListener?.onCropFinished(it)
                    dismissAllowingStateLoss()
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun restoreBitmap() {
        iv_crop.reset()
        // Assigns a new all-default object to the shared field instead of mutating the old one, so
        // the instance passed to newInstance keeps its previous values.
        cutParams = CutParams(null, null, 0f, false, null)
        mRotateDegree = 0f
        mIsMirror = false
    }

    private fun rotateBitmap(isLeft: Boolean) {
        if (isLeft) {
            // Left adds 90 and right subtracts 90. For example, four right turns give -90, -180,
            // -270 and then -360 % 360, which is 0.
            mRotateDegree += 90f
        } else {
            mRotateDegree -= 90f
        }
        mRotateDegree %= 360f
        cutParams.rotateDegree = mRotateDegree
        // The view receives only this step, not the running total, because it applies rotations
        // incrementally.
        iv_crop.rotateImage(if (isLeft) 90 else -90)
    }

    private fun mirrorBitmap() {
        mIsMirror = !mIsMirror
        cutParams.isMirror = mIsMirror
        // Every call flips the view again, so two presses cancel out, just as the flag does.
        iv_crop.reverseY()
    }

    /**
     * Returns the dialog so this setter can be chained.
     */
    fun setCutBitmapListener(listener: CutBitmapListener): BaseDialog {
        mListener = listener
        return this
    }

    fun setOnCropListener(listener: CropView.OnCropListener?): BaseDialog {
        mCropListener = listener
        return this
    }

    companion object {
        /**
         * Companion fields are shared by every instance. The lateinit ones throw if onViewCreated
         * runs before newInstance has set them.
         */
        private var cutSize: Pair<Int, Int>? = null
        private var period = 1000L
        private lateinit var cutParams: CutParams
        private lateinit var lastCutParams: CutParams
        private lateinit var listImages: ArrayList<String>

        fun newInstance(cutSize: Pair<Int, Int>?, period: Long, cutParams: CutParams?, listImages: ArrayList<String>): CutDialog {
            this.cutSize = cutSize
            this.period = period
            if (cutParams == null) {
                this.cutParams = CutParams(null, null, 0f, false, null)
                this.lastCutParams = CutParams(null, null, 0f, false, null)
            } else {
                this.cutParams = cutParams
                // The data-class copy keeps the field values as they were on opening, while the
                // user's edits go to cutParams.
                this.lastCutParams = cutParams.copy()
            }
            this.listImages = listImages
            return CutDialog()
        }
    }

    override fun setUpLayoutId() = R.layout.layout_cut
}
