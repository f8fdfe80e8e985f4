/*
 * Shows a bottom panel for choosing when a text sticker is visible in a GIF, with a strip of frame
 * thumbnails, a range seek bar and an indicator that sweeps across the screen. Its inputs live in
 * companion-object fields that newInstance sets before the dialog exists, and the view setup and
 * update methods read them. As a result, only one set of values is live at a time. Dragging the
 * seek bar converts its 0 to MAX_SEEK_BAR_VALUE range into frame indices and writes both onto the
 * sticker. The toolbar buttons hand the sticker to a TextStickerDialog and then close this panel.
 */
package com.peltator.gif.ui.dialog

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.luck.picture.lib.adapter.VideoEditAdapter
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.widget.FrameRangeSeekBar
import com.xiaopo.flying.sticker.TextSticker

class DurationDialog : BaseDialog(), View.OnClickListener {
    private var mAdapter: VideoEditAdapter? = null
    private var mIndicatorAnimator: ValueAnimator? = null

    /**
     * Routes the five toolbar buttons to onClick.
     */
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        arrayOf(
            R.id.rb_add_text, R.id.rb_keyboard, R.id.rb_text_color, R.id.rb_text_font,
            R.id.rb_close_text_bar
        ).forEach {
            holder.setOnClickListener(it, this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookups run after super.onViewCreated so that the inflated layout exists; all three
        // setups read the shared companion fields.
        initThumbRecyclerView(view.findViewById<RecyclerView>(R.id.rv_duration_thumb)!!)
        initDurationSeekBar(view.findViewById<FrameRangeSeekBar>(R.id.seek_bar_duration)!!)
        animIndicator(view.findViewById<ImageView>(R.id.img_duration_indicator)!!)
    }

    // 赋值
    fun updateSticker(sticker: TextSticker) {
        // Replaces the shared sticker, so later drags and toolbar dialogs act on this sticker; the
        // view is force-unwrapped, so call this only while the dialog's view exists.
        textSticker = sticker
        view!!.findViewById<FrameRangeSeekBar>(R.id.seek_bar_duration).setText(sticker.text)
    }

    // 刷新滑动条数据，恢复之前值
    fun updateSeekBarProgress(totalSize: Int) {
        // A count of zero or less is ignored, which keeps the previous totalImageSize that the
        // drag listener divides by.
        if (totalSize <= 0) return
        totalImageSize = totalSize
        // Restores the thumbs from the sticker's saved startProgress and endProgress, which are
        // seek bar values, not frame indices.
        textSticker?.apply {
            view!!.findViewById<FrameRangeSeekBar>(R.id.seek_bar_duration)
                .setSelectedMinValue(startProgress)
            view!!.findViewById<FrameRangeSeekBar>(R.id.seek_bar_duration)
                .setSelectedMaxValue(endProgress)
        }
    }

    // 刷新缩略图
    fun updateThumb(listImages: MutableList<String>) {
        // Stores the list so that initThumbRecyclerView can refill a recreated strip; mAdapter is
        // still null until the view has been created.
        fixedListImages = listImages
        mAdapter?.addDatas(listImages)
    }

    private fun initDurationSeekBar(seekBar: FrameRangeSeekBar) {
        // Deferred with post, so the saved range, text and listener are applied on a later
        // main-thread turn rather than during view creation.
        seekBar.post {
            textSticker?.apply {
                seekBar.setSelectedMinValue(startProgress)// 设置默认位置
                seekBar.setSelectedMaxValue(endProgress)// 设置默认位置
                seekBar.setText(this.text)// 设置文字
            }
            seekBar.setMinCutTime((1000).toLong())
            // The bar reports values continuously while dragging, but the listener below acts only
            // when action is 1.
            seekBar.setNotifyWhileDragging(true)
            seekBar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener)
        }
    }

    //初始化视频缩略图
    private fun initThumbRecyclerView(rvDurationThumb: RecyclerView) {
        rvDurationThumb.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Each thumbnail is one tenth of the screen width minus 50 dp; for example, a 1080 px
        // screen at 3x density gives (1080 - 150) / 10 = 93 px.
        val imageSize =
            (UIUtil.getScreenWidth(context) - UIUtil.dip2px(
                context,
                50.toFloat()
            )) / 10
        mAdapter = VideoEditAdapter(context, imageSize)
        rvDurationThumb.adapter = mAdapter
        // Loads any images already stored by newInstance or updateThumb.
        mAdapter?.addDatas(fixedListImages)
    }

    private fun animIndicator(indicator: ImageView) {
        // Only one animator is created per dialog; onDestroy cancels and clears it.
        if (mIndicatorAnimator == null) {
            val params = indicator.layoutParams as RelativeLayout.LayoutParams
            // The travel is the screen width minus 25 dp; on a 1080 px screen at 3x density this
            // is 1080 - 75 = 1005.
            val left: Int = UIUtil.getScreenWidth(context) - UIUtil.dip2px(context, 25.toFloat())
            val st: Int
            val end: Int
            // isReverse swaps the endpoints, so the indicator runs from right to left, from 1005
            // down to 0 in the example above.
            if (isReverse) {
                st = left
                end = 0
            } else {
                st = 0
                end = left
            }
            mIndicatorAnimator = ValueAnimator.ofInt(
                st,
                end
            ).setDuration(animDuration)
            mIndicatorAnimator?.apply {
                // The animation repeats for as long as the dialog lives, and each cycle jumps back
                // to st under ValueAnimator's default restart mode.
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                // Each frame writes the animated value into leftMargin and reassigns layoutParams,
                // which makes the view lay out again at the new position.
                addUpdateListener { animation ->
                    params.leftMargin = (animation.animatedValue as Int)
                    indicator.layoutParams = params
                }
            }?.start()
        }
    }

    override fun onKeyBack() {
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the endless animation so that its listener no longer moves the indicator after the
        // dialog is destroyed.
        mIndicatorAnimator?.cancel()
        mIndicatorAnimator = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rb_add_text -> {
                // 新增字幕
                UmengEvent.onEvent("text_add")
                // 添加字符
                showStickerDialog(TextStickerDialog.ShowType.NEW_STICKER)
            }
            R.id.rb_close_text_bar -> dismiss()
            R.id.rb_keyboard -> showStickerDialog(TextStickerDialog.ShowType.KEY_BOARD)
            R.id.rb_text_color -> {
                UmengEvent.onEvent("text_colour")
                showStickerDialog(TextStickerDialog.ShowType.COLOR_BAR)
            }
            R.id.rb_text_font -> {
                UmengEvent.onEvent("click_font")
                showStickerDialog(TextStickerDialog.ShowType.FONT_BAR)
            }
        }
    }

    override fun setUpLayoutId(): Int = R.layout.layout_sticker_duration

    /**
     * The host activity must be a GifPreviewActivity, because it receives the sticker updates; the
     * cast fails with any other host.
     */
    private fun showStickerDialog(showType: TextStickerDialog.ShowType) {
        TextStickerDialog.newInstance(textSticker, showType)
            .setUpdateStickerListener(activity as GifPreviewActivity)
            .setShowBottom(true)
            .setOutCancel(false)
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            .show(activity?.supportFragmentManager)
        // 关闭当前选择界面
        dismiss()
    }

    private val mOnRangeSeekBarChangeListener =
        FrameRangeSeekBar.OnRangeSeekBarChangeListener { bar, minValue, maxValue, action, isMin, pressedThumb ->
            if (action == 1) {
                UmengEvent.onEvent("text_time")
                val totalSize: Int = totalImageSize
                if (totalSize > 0) {
                    // Seek values map linearly to frame indices and are truncated toward zero;
                    // with 40 frames, minValue 2500 gives 2500 / 10000 * 40 = 10, and maxValue
                    // 7500 gives 30.
                    val startIndex =
                        (minValue / MAX_SEEK_BAR_VALUE.toFloat() * totalSize.toFloat()).toInt()
                    val endIndex =
                        (maxValue / MAX_SEEK_BAR_VALUE.toFloat() * totalSize.toFloat()).toInt()
                    // Both the frame indices and the raw seek values are stored;
                    // updateSeekBarProgress and initDurationSeekBar later restore the thumbs from
                    // the raw values.
                    textSticker?.apply {
                        setDuration(startIndex, endIndex)
                        setProgress(minValue, maxValue)
                    }
                }
            }
        }

    companion object {
        const val MAX_SEEK_BAR_VALUE = 10000L
        /**
         * Static state that each newInstance call overwrites and that outlives any single dialog
         * instance.
         */
        var textSticker: TextSticker? = null// 字幕
        var fixedListImages: MutableList<String> = mutableListOf<String>() //图片路径
        var totalImageSize: Int = 0// 总共多少张图片
        var animDuration: Long = 0L // 动画时间
        var isReverse: Boolean = false //动画方向

        /**
         * @param fixedListImages 图片集合路径
         * @param isReverse       动画方向
         * @param duration        动画时间
         */
        fun newInstance(
            textSticker: TextSticker,
            fixedListImages: MutableList<String>,
            totalImageSize: Int,
            isReverse: Boolean,
            duration: Long
        ): DurationDialog {
            // The fields are assigned before construction because the dialog instance carries no
            // arguments of its own, and its view setup reads these values later.
            this.textSticker = textSticker
            this.fixedListImages = fixedListImages
            this.isReverse = isReverse
            this.animDuration = duration
            this.totalImageSize = totalImageSize
            return DurationDialog()
        }
    }
}
