/*
 * Previews a list of image frames as a looping animation and lets the user pick the output canvas
 * size for a GIF, through aspect-ratio presets, typed width and height, or a percent seek bar.
 * initData reads the first frame's pixel size into originWidth/originHeight, fills the fields,
 * starts the preview loop and sets up the seek bar from that size. Each of the three input paths
 * overwrites newGifWidth/newGifHeight, which the save click and getGifConfig hand to the
 * presenter. initListener needs initView to have run first, because setRvListener uses the
 * lateinit aspectAdapter built in initRecyclerView.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.component.base.BaseActivity
import com.common.component.utils.AntiShake
import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.SoftKeyBoardListener
import com.common.component.utils.ToastUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.AspectModel
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.cache.LRULimitedMemoryCache
import com.peltator.gif.interfaces.SwitchPercentListener
import com.peltator.gif.mvp.contract.GifZoomContract
import com.peltator.gif.mvp.presenter.GifZoomPresenter
import com.peltator.gif.ui.adapter.AspectAdapter
import com.peltator.gif.widget.PercentSeekBar
import com.xiaopo.flying.widget.SpaceItemDecoration
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gif_zoom.*
import java.io.File
import java.util.concurrent.TimeUnit

class GifZoomActivity : BaseActivity(), GifZoomContract.View, View.OnClickListener,
    SwitchPercentListener {

    /**
     * Lazily created; attachView in initView and detachView in onDestroy tie it to this activity's
     * lifetime.
     */
    private val mPresenter by lazy { GifZoomPresenter() }

    private lateinit var aspectAdapter: AspectAdapter
    private lateinit var aspectLists: MutableList<AspectModel>

    /**
     * Frame file paths or content URIs from the intent; only the first one decides the origin
     * size.
     */
    private var mListImages: ArrayList<String> = arrayListOf()
    /**
     * Milliseconds between preview frames, raised to at least 20 in initData.
     */
    private var mGifSpeed = 0
    /**
     * Kept so the preview loop starts only once and can be disposed in onDestroy.
     */
    private var mPlayDisposable: Disposable? = null

    private val mLruLimitedMemoryCache = LRULimitedMemoryCache()
    /**
     * Written on an io thread by the preview loop and read on the UI thread inside runOnUiThread.
     */
    private var mCurrentCacheBmp: Bitmap? = null

    /**
     * Larger and smaller origin side; maxWH is the 100% base for the seek bar percent.
     */
    private var maxWH = 0
    private var minWH = 0

    /**
     * Stays 0 if the bounds decode in initOriginText fails.
     */
    private var originWidth = 0
    private var originHeight = 0

    /**
     * Output canvas size; the last input path to run wins.
     */
    private var newGifWidth = 0
    private var newGifHeight = 0

    private var softKeyBoardListener: SoftKeyBoardListener? = null

    override fun layoutId(): Int {
        return R.layout.activity_gif_zoom
    }

    override fun initListener() {
        setRvListener()
        text_save_next.setOnClickListener(this)
        iv_zoom_back.setOnClickListener(this)

        // Only DONE hides the keyboard; the typed value is applied later in keyBoardHide, and
        // returning true marks every action as handled.
        left_width.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.closeKeyBord(left_width, this)
            }
            return@setOnEditorActionListener true
        }

        right_height.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.closeKeyBord(right_height, this)
            }
            return@setOnEditorActionListener true
        }

        // Typed sizes take effect only when the keyboard hides, after both fields lose focus.
        softKeyBoardListener = SoftKeyBoardListener(this)
        softKeyBoardListener?.setListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardHide(height: Int) {
                left_width.clearFocus()
                right_height.clearFocus()
                handEditZoom()
            }

            override fun keyBoardShow(height: Int) {
            }
        })
    }

    /**
     * Blank or non-numeric text parses to 0, so any side at or below 30 restores that field's
     * previous value with a toast and leaves the size unchanged. Sides above 1500 are clamped,
     * e.g. 2000 by 600 becomes 1500 by 600 with preview ratio 2.5.
     */
    private fun handEditZoom() {
        var newWidth = left_width.text.toString().toIntOrNull() ?: 0
        var newHeight = right_height.text.toString().toIntOrNull() ?: 0

        if (newWidth <= availableMinSize) {
            ToastUtils.showShort(
                this,
                getString(R.string.toast_gif_width_limit, availableMinSize)
            )
            left_width.setText(newGifWidth.toString())
            return
        } else if (newHeight <= availableMinSize) {
            right_height.setText(newGifHeight.toString())
            ToastUtils.showShort(
                this,
                getString(R.string.toast_gif_width_limit, availableMinSize)
            )
            return
        }

        if (newWidth > 1500) {
            newWidth = 1500
            left_width.setText(1500.toString())
        }
        if (newHeight > 1500) {
            newHeight = 1500
            right_height.setText(1500.toString())
        }
        newGifWidth = newWidth
        newGifHeight = newHeight
        // Both sides exceed 30 here, so the division is safe and the ratio is positive.
        setEditRatioLayout(newGifWidth.div(newGifHeight * 1.0))
    }

    /**
     * Single selection: every item is cleared, the tapped one is marked, then the preview box is
     * refitted.
     */
    private fun setRvListener() {
        aspectAdapter.setOnItemClickListener { _, _, position ->
            aspectLists.forEach {
                it.isSelected = false
            }
            aspectLists[position].isSelected = true
            setRatioLayout(aspectLists[position].aspect)
            aspectAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A ratio of 0.0 fills the container with FIT_CENTER and resets the output to the origin size.
     * Otherwise the ratio decides which origin side is kept: container 1000x800 (1.25) with ratio
     * 1.0 and origin 640x480 keeps height, giving output 480x480 and box 800x800; with ratio 2.0
     * it keeps width, giving 640x320 and box 1000x500.
     */
    private fun setRatioLayout(ratio: Double) {
        var newPlaceHolderWidth = img_fit_layout.measuredWidth
        var newPlaceHolderHeight = img_fit_layout.measuredHeight

        if (ratio == 0.0) {
            val layoutParams = FrameLayout.LayoutParams(
                newPlaceHolderWidth, newPlaceHolderHeight)
            img_fit_gif.scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams.gravity = Gravity.CENTER
            img_fit_gif.layoutParams = layoutParams
            newGifWidth = originWidth
            newGifHeight = originHeight
            setNewEditText()
            return
        }

        // Container wider than the target ratio means height is the limit, so height is kept and
        // width derived.
        if (newPlaceHolderWidth.div(newPlaceHolderHeight * 1.0) > ratio) {
            newGifHeight = originHeight
            newGifWidth = newGifHeight.times(ratio).toInt()
            newPlaceHolderWidth = newPlaceHolderHeight.times(ratio).toInt()
        } else {
            newGifWidth = originWidth
            newGifHeight = newGifWidth.div(ratio).toInt()
            newPlaceHolderHeight = newPlaceHolderWidth.div(ratio).toInt()
        }
        val layoutParams =
            FrameLayout.LayoutParams(newPlaceHolderWidth, newPlaceHolderHeight)
        img_fit_gif.scaleType = ImageView.ScaleType.FIT_XY
        layoutParams.gravity = Gravity.CENTER
        img_fit_gif.layoutParams = layoutParams
        setNewEditText()
    }

    /**
     * Same box fitting as setRatioLayout, but for a nonzero ratio it only resizes the preview and
     * leaves the typed output size untouched.
     */
    private fun setEditRatioLayout(ratio: Double) {
        var newPlaceHolderWidth = img_fit_layout.measuredWidth
        var newPlaceHolderHeight = img_fit_layout.measuredHeight

        if (ratio == 0.0) {
            val layoutParams = FrameLayout.LayoutParams(
                newPlaceHolderWidth, newPlaceHolderHeight)
            img_fit_gif.scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams.gravity = Gravity.CENTER
            img_fit_gif.layoutParams = layoutParams
            newGifWidth = originWidth
            newGifHeight = originHeight
            setNewEditText()
            return
        }

        if (newPlaceHolderWidth.div(newPlaceHolderHeight * 1.0) > ratio) {
            newPlaceHolderWidth = newPlaceHolderHeight.times(ratio).toInt()
        } else {
            newPlaceHolderHeight = newPlaceHolderWidth.div(ratio).toInt()
        }
        val layoutParams =
            FrameLayout.LayoutParams(newPlaceHolderWidth, newPlaceHolderHeight)
        img_fit_gif.scaleType = ImageView.ScaleType.FIT_XY
        layoutParams.gravity = Gravity.CENTER
        img_fit_gif.layoutParams = layoutParams
        setNewEditText()
    }

    override fun initData() {
        // Without the extra the list stays empty; initOriginText then throws on index 0, its catch
        // prints it, and origin stays 0 while startPreviewImgs returns early.
        intent.getStringArrayListExtra("extra_imgs_path")?.let {
            mListImages = it
        }
        mGifSpeed = intent.getIntExtra("extra_gif_speed", 1000)
        if (mGifSpeed < 20) {
            mGifSpeed = 20
        }
        // Origin size must be read before the fields and the seek bar use it.
        initOriginText()
        initFitWHText()
        startPreviewImgs(mListImages)
        initSeekBar()
    }

    private fun initFitWHText() {
        left_width.setText(originWidth.toString())
        right_height.setText(originHeight.toString())
        left_width.inputType = InputType.TYPE_CLASS_NUMBER
        right_height.inputType = InputType.TYPE_CLASS_NUMBER
    }

    private fun setNewEditText() {
        left_width.setText(newGifWidth.toString())
        right_height.setText(newGifHeight.toString())
    }

    /**
     * Bounds-only decode reads the size without loading pixels; content URIs are parsed directly
     * and plain paths wrapped with Uri.fromFile. Any exception is printed and leaves origin and
     * output sizes unchanged.
     */
    private fun initOriginText() {
        try {
            val bfOpt = BitmapFactory.Options()
            val mContentResolver = GifApplication.getContext().contentResolver
            var fd: ParcelFileDescriptor? = null
            fd = if (FileUtils.isContentUriPath(mListImages[0])) {
                mContentResolver.openFileDescriptor(Uri.parse(mListImages[0]), "r")
            } else {
                mContentResolver.openFileDescriptor(Uri.fromFile(File(mListImages[0])), "r")
            }
            bfOpt.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fd?.fileDescriptor, null, bfOpt)
            originWidth = bfOpt.outWidth
            originHeight = bfOpt.outHeight

            newGifWidth = originWidth
            newGifHeight = originHeight

            // Shows the origin size as the starting output size.
            tv_after_fit.text = getString(R.string.tv_after_fit, originWidth, originHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView() {
        mPresenter.attachView(this)
        initRecyclerView()
    }

    /**
     * Passes the larger side, capped at 1500, to the seek bar. The max label is 1500 divided by
     * that capped side: maxWH 600 shows 250%, maxWH 2000 shows 100%.
     */
    private fun initSeekBar() {
        maxWH = Math.max(originWidth, originHeight)
        minWH = Math.min(originWidth, originHeight)

        val speed = Math.min(maxWH, 1500)
        seekbar_percent.setSpeed(speed)

        val percent = 1500.0 / Math.min(maxWH, 1500)

        var addText = String.format(resources.getString(R.string.max_percent), (percent * 100).toInt())
        tv_percent_max.text = addText
        seekbar_percent.setAdjustSpeedListener(this)
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
        ToastUtils.showShort(applicationContext, R.string.toast_save_success)
    }

    override fun getCurActivity(): Activity {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        softKeyBoardListener?.removeListener()
        mPlayDisposable?.dispose()
    }

    private fun initRecyclerView() {
        aspectLists = AspectModel.aspectList()
        aspectAdapter = AspectAdapter(aspectLists)
        aspect_recyclerview.adapter = aspectAdapter
        aspect_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        aspect_recyclerview.addItemDecoration(SpaceItemDecoration(50))
    }

    /**
     * 开始预览动画，循环播放
     */
    private fun startPreviewImgs(mListImages: ArrayList<String>) {
        if (mListImages.isEmpty()) {
            return
        }
        // The interval delay is the clamped mGifSpeed.
        scrollImages(mListImages, mGifSpeed.toLong())
    }

    /**
     * 图片循环播放
     * @param mIntervalTime imgs 切换时间
     */
    private fun scrollImages(mItems: List<String>, mIntervalTime: Long) {
        // The null check keeps a second call from starting another loop. Ticks 0,1,2,... with no
        // initial delay are taken modulo the frame count, so 3 frames play 0,1,2,0,...
        // indefinitely; decoding runs on an io thread, buffering ticks if it falls behind, and
        // each decoded bitmap is cached by path so later laps skip decoding.
        if (mPlayDisposable == null) {
            mPlayDisposable = Flowable
                .interval(0, mIntervalTime, TimeUnit.MILLISECONDS)
                .onBackpressureBuffer()
                .take(Long.MAX_VALUE)
                .map {
                    (it % mItems.size).toInt()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .forEach {
                    if (it >= 0 && it < mItems.size) {
                        mCurrentCacheBmp = mLruLimitedMemoryCache.get(mItems[it])
                        if (mCurrentCacheBmp == null) {
                            val currentBmp = MyBitmapFactory.decodeFile(mItems[it])
                            // A failed decode is not cached; the previous frame's bitmap, if any,
                            // stays in mCurrentCacheBmp and is shown again.
                            if (currentBmp != null) {
                                mCurrentCacheBmp = currentBmp
                                mLruLimitedMemoryCache.put(mItems[it], currentBmp)
                            }
                        }
                        // The field is read when the runnable runs, so both previews show the same
                        // bitmap, which may be a later frame than this tick's.
                        runOnUiThread {
                            mCurrentCacheBmp?.let { bitmap ->
                                img_origin_gif.setImageBitmap(bitmap)
                                img_fit_gif.setImageBitmap(bitmap)
                            }
                        }
                    }
                }
        }
    }

    override fun getGifConfig(): GifConfig {
        // Uses whatever output size the last input path left.
        return GifConfig(listPath = mListImages, period = mGifSpeed, canvasSize = Pair(newGifWidth, newGifHeight))
    }

    override fun onClick(v: View) {
        // Clicks for which AntiShake.check returns true are dropped.
        if (AntiShake.check(v.id)) return
        when (v.id) {
            R.id.iv_zoom_back -> finish()
            // Sends the current output size to the presenter.
            R.id.text_save_next -> mPresenter.makeGif(newGifWidth, newGifHeight)
        }
    }

    private var zoomPercent = 0.0
    /**
     * Ignores progress and applies the zoomPercent left by the most recent onUpdatePercent; it
     * starts at 0.0.
     */
    override fun onSwitchPercent(progress: Int) {
        tv_zoom_percent.visibility = View.GONE
        newGifWidth = originWidth.times(zoomPercent).toInt()
        newGifHeight = originHeight.times(zoomPercent).toInt()
        setNewEditText()
    }

    /**
     * Smallest allowed side in pixels, shared by typed input and the seek bar floor.
     */
    private val availableMinSize = 30
    override fun onUpdatePercent(speed: Int) {
        var curPercent = speed
        // Speed 0 is replaced by the value that makes the smaller side exactly 30: origin 600x400
        // gives ceil(30*600/400) = 45.
        if (speed == 0) {
            // 取最小值 30
            curPercent = if (originWidth >= originHeight) {
                Math.ceil(
                    (availableMinSize * originWidth).toFloat().div(originHeight).toDouble()
                ).toFloat().toInt()
            } else {
                Math.ceil(
                    (availableMinSize * originHeight).toFloat().div(originWidth).toDouble()
                ).toFloat().toInt()
            }
        }

        // This reduces to curPercent / maxWH; with maxWH 600, speed 300 gives 0.5 (50%), and the
        // floor case 45 gives 0.075, shown as 7% and yielding 45x30.
        zoomPercent = (curPercent - maxWH).div(maxWH * 1.0).plus(1)

        val percentText = String.format(resources.getString(R.string.max_percent),
            (zoomPercent * 100).toInt())
        tv_zoom_percent.visibility = View.VISIBLE
        tv_zoom_percent.text = percentText
    }
}
