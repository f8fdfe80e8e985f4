/*
 * Binds each sticker in the list to a FrameTrackSeekBar whose range covers the frames the sticker
 * is shown in. When a touch ends, it writes the dragged range back into the sticker's start and
 * end frames. The frame count mPictureSize converts between normalized seekbar values and frame
 * indexes, and while it is zero no range is set or written back. The adapter also holds optional
 * pixel limits for the two thumbs, a reset flag and a single position kept in drag mode. These are
 * applied on every bind, so their setters trigger rebinds.
 */
package com.peltator.gif.ui.adapter

import android.graphics.Color
import android.view.MotionEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.umeng.UmengEvent
import com.peltator.gif.R
import com.peltator.gif.widget.frameTrack.FrameTrackSeekBar
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.MasonicSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.TextSticker
import kotlin.math.ceil
import kotlin.math.floor

class StickerDurationAdapter : BaseQuickAdapter<Sticker, BaseViewHolder>(R.layout.item_sticker_duration), DraggableModule {

    /**
     * Frame count. A sticker's range runs from startFrame to endFrame inclusive, so with 10
     * frames, frames 2 to 4 map to the normalized range 0.2 to 0.5.
     */
    var mPictureSize: Int = 0

    // 防拖拽左右边界
    // 单位是像素
    private var limitLeft: Float = -1f
    /**
     * The value -1 means no limit. Any other value is a screen x position, passed to the seekbar's
     * limit and conversion calls.
     */
    private var limitRight: Float = -1f

    // 重置时重新计算滑块所占百分比
    private var shouldResetLimit = false

    // 设置钉死左边界
    fun setLimitLeft(limit: Float) {
        // Rebinds only when the value changes, so repeated calls with the same limit trigger no
        // refresh.
        if (limitLeft != limit) {
            limitLeft = limit
            notifyDataSetChanged()
        }
    }

    // 设置钉死右边界
    fun setLimitRight(limit: Float) {
        if (limitRight != limit) {
            limitRight = limit
            notifyDataSetChanged()
        }
    }

    // 重置防拖拽左右边界
    fun resetLimit(reset: Boolean) {
        // Limits are cleared even when reset is false, but then no rebind happens, so rows already
        // bound keep their old limits until they are bound again.
        limitLeft = -1f
        limitRight = -1f
        if (reset) {
            shouldResetLimit = true
            notifyDataSetChanged()
        }
    }

    // 更新某个 item
    fun updateSticker(sticker: Sticker?) {
        if (sticker != null) {
            // indexOf matches by equals. A sticker not found in the list refreshes nothing, while
            // a null argument refreshes every row.
            val index = data.indexOf(sticker)
            if (index >= 0) {
                notifyItemChanged(index)
            }
        } else {
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: Sticker) {
        val seekBar: FrameTrackSeekBar = helper.getView(R.id.seekbar_duration)

        // 最小范围为一帧
        if (mPictureSize > 0) {
            // The smallest range is one frame, so with 20 frames minCutRatio is 0.05. The max
            // value uses endFrame + 1 because endFrame is inclusive: frames 3 to 5 of 20 give 0.15
            // to 0.3.
            seekBar.minCutRatio = 1f / mPictureSize
            seekBar.normalizedMinValue = item.startFrame.toDouble() / mPictureSize
            seekBar.normalizedMaxValue = (item.endFrame + 1).toDouble() / mPictureSize
        }

        seekBar.isNotifyWhileDragging = true
        seekBar.setOnRangeSeekBarChangeListener { bar, minValue, maxValue, action, isMin, isMaxBeyond, activeThumb ->
            when(action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    // 拖拽时禁止拖拽列表按钮, 防止触摸事件冲突
                    draggableModule.isDragEnabled = false
                }
                MotionEvent.ACTION_UP -> {
                    // Re-enables the list reordering that was turned off during the drag.
                    draggableModule.isDragEnabled = true

                    UmengEvent.onEvent("text_time")

                    // 贴纸在视频中的播放时间
                    if (mPictureSize > 0) {
                        // Converts back to inclusive frames, using floor for the start and ceil
                        // minus one for the end, each capped at the last frame. With 20 frames and
                        // a range of 0.15 to 0.3 this gives frames 3 and 5.
                        item.setDuration(
                            minOf(
                                floor((mPictureSize * bar.normalizedMinValue).toFloat()).toInt(),
                                mPictureSize - 1
                            ),
                            minOf(
                                ceil((mPictureSize * bar.normalizedMaxValue).toFloat()).toInt() - 1,
                                mPictureSize - 1
                            )
                        )
                    }

                    // 及时响应左(右)边界防拖拽
                    if (limitLeft != -1f) {
                        // The limit, converted to normalized form, is rounded to Float before the
                        // exact equality test against the thumb value. The sticker counts as
                        // pinned only on an exact match.
                        item.isStartMin =
                            seekBar.screenToNormalized(limitLeft, 0).toFloat().toDouble() == bar.normalizedMinValue
                    }
                    if (limitRight != -1f) {
                        item.isEndMax =
                            seekBar.screenToNormalized(limitRight, 1).toFloat().toDouble() == bar.normalizedMaxValue
                    }
                }
            }
        }

        seekBar.setOnDragOverSideListener(dragOverSideListener)

        // 左边界防拖拽
        if (limitLeft != -1f && seekBar.width != 0) {
            // Skipped while the seekbar width is 0. When the seekbar returns a result, its first
            // value becomes the start frame, capped at the last frame.
            val leftMinValueResult = seekBar.setLimitNormalizedMinValue(limitLeft, item.isStartMin)
            if (mPictureSize > 0 && leftMinValueResult != null) {
                item.startFrame = minOf(
                    floor(mPictureSize * leftMinValueResult.first.toDouble()).toInt(),
                    mPictureSize - 1
                )
            }
        }

        // 右边界防拖拽
        if (limitRight != -1f && seekBar.width != 0) {
            val rightMinValueResult =
                seekBar.setLimitNormalizedMaxValue(limitRight, item.isEndMax)
            if (mPictureSize > 0 && rightMinValueResult != null) {
                // The end frame here is floor(frames × value), capped at the last frame, so 0.3 of
                // 20 frames gives 6.
                item.endFrame = minOf(
                    floor(mPictureSize * rightMinValueResult.first.toDouble()).toInt(),
                    mPictureSize - 1
                )
            }
        }

        // 重置左右滑块所占百分比
        if (shouldResetLimit) {
            // The flag stays set until the row at the last data index is bound, so every row bound
            // in that pass up to that point is reset.
            seekBar.resetValue()
            if (helper.adapterPosition == data.lastIndex)
                shouldResetLimit = false
        }

        // The checks run in this order, so the brand and graffiti flags take precedence over the
        // sticker's class.
        if (item.isBrand) {
            //品牌水印
            seekBar.setFillColor(Color.parseColor("#FF0666"))
            seekBar.setText(context.getString(R.string.text_brand_visible_scope))
        } else if (item.isGraffiti) {
            //手写
            seekBar.setFillColor(Color.parseColor("#FC5A1C"))
            seekBar.setText(context.getString(R.string.text_graffiti_visible_scope))
        } else if (item is MasonicSticker) {
            //共济会
            seekBar.setFillColor(Color.parseColor("#DD2747"))
            seekBar.setText(context.getString(R.string.text_masonic_visible_scope))
        } else if (item is TextSticker) {
            //文字
            seekBar.setFillColor(Color.parseColor("#FF1F3F"))
            seekBar.setText(item.text)
        } else if (item is DrawableSticker) {
            //静态贴纸
            seekBar.setFillColor(Color.parseColor("#FF0666"))
            seekBar.setText(context.getString(R.string.text_sticker_visible_scope))
        } else if (item is GifSticker) {
            //动态贴纸
            if (item.isFromFlutter) {
                if (item.text.isNullOrEmpty()) {
                    seekBar.setFillColor(Color.parseColor("#FF0666"))
                    seekBar.setText(context.getString(R.string.text_gif_sticker_visible_scope))
                } else {
                    seekBar.setFillColor(Color.parseColor("#FF1F3F"))
                    seekBar.setText(item.text)
                }
            } else {
                seekBar.setFillColor(Color.parseColor("#FF0666"))
                seekBar.setText(context.getString(R.string.text_gif_sticker_visible_scope))
            }
        }

        // 只有被排除的 position 处于拖动模式
        seekBar.setDragMode(exceptUnDragPosition == helper.adapterPosition)
    }

    /**
     * Shared by every row's seekbar and read during bind, so set it before rows are bound.
     */
    private var dragOverSideListener: FrameTrackSeekBar.OnDragOverSideListener? = null

    fun setOnDragOverListener(dragOverSideListener: FrameTrackSeekBar.OnDragOverSideListener) {
        this.dragOverSideListener = dragOverSideListener
    }

    // 不被设成 UN_DRAG_STATE 的 position
    private var exceptUnDragPosition = -1

    fun setUnDragStateExceptPosition(position: Int) {
        // Clears the field before refreshing the previous row, so that row rebinds with drag mode
        // off; the new row is refreshed after that. Passing -1 only clears.
        if (this.exceptUnDragPosition == position) return

        if (this.exceptUnDragPosition != -1) {
            val prePos = this.exceptUnDragPosition
            this.exceptUnDragPosition = -1
            notifyItemChanged(prePos)
        }

        this.exceptUnDragPosition = position

        if (this.exceptUnDragPosition != -1) {
            notifyItemChanged(position)
        }
    }
}
