/*
 * Draws its image, then punches a shape out of it with a CLEAR paint inside a saved layer, so the
 * shape area turns transparent and shows what lies under this view. mShape picks the cut-out:
 * circle, rounded rectangle, triangle, heart or the text's glyphs; any other value leaves the
 * image whole. Shapes are centered and sized from the shorter side, except the rounded rectangle,
 * which spans the whole view. The one-argument setShape keeps the current text.
 */
package com.peltator.gif.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * 画布形状遮罩（盖在预览图上）：画出自己的图（背景色/透明格），再把形状处挖空，露出下面的预览。
 * 形状：1 圆形，2 圆角矩形，3 三角形，4 爱心，5 文字（文字笔画处露出）。
 */
class ShapeMaskImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mShape = 0
    private var mText: String = ""
    /**
     * CLEAR wipes every pixel it covers, whatever its color.
     */
    private val mClearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val mPath = Path()

    init {
        // The drawable is stretched so the image covers the whole view.
        scaleType = ScaleType.FIT_XY
    }

    val shape: Int get() = mShape

    fun setShape(shape: Int) {
        setShape(shape, mText)
    }

    fun setShape(shape: Int, text: String) {
        mShape = shape
        mText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        // The layer confines the clearing to this view's own pixels rather than what the parent
        // drew earlier.
        val layer = canvas.saveLayer(0f, 0f, w, h, null)
        super.onDraw(canvas)
        // Example: a 400x300 view gives a circle of radius 150 centered at (200,150).
        val size = min(w, h)
        val cx = w / 2f
        val cy = h / 2f
        mPath.reset()
        when (mShape) {
            1 -> canvas.drawCircle(cx, cy, size / 2f, mClearPaint)
            // Corner radius is a tenth of the shorter side.
            2 -> canvas.drawRoundRect(0f, 0f, w, h, size / 10f, size / 10f, mClearPaint)
            3 -> {
                // Apex at top center, base along the bottom of the centered size-by-size square.
                mPath.moveTo(cx, cy - size / 2f)
                mPath.lineTo(cx + size / 2f, cy + size / 2f)
                mPath.lineTo(cx - size / 2f, cy + size / 2f)
                mPath.close()
                canvas.drawPath(mPath, mClearPaint)
            }
            4 -> {
                val s = size / 2f
                // Two mirrored cubic curves run from the bottom tip, 0.9s below center, up to the
                // top notch, 0.45s above center.
                mPath.moveTo(cx, cy + s * 0.9f)
                mPath.cubicTo(cx - s * 1.3f, cy + s * 0.1f, cx - s * 0.9f, cy - s * 1.1f, cx, cy - s * 0.45f)
                mPath.cubicTo(cx + s * 0.9f, cy - s * 1.1f, cx + s * 1.3f, cy + s * 0.1f, cx, cy + s * 0.9f)
                mPath.close()
                canvas.drawPath(mPath, mClearPaint)
            }
            5 -> if (mText.isNotEmpty()) {
                // The copy keeps the CLEAR mode and anti-aliasing.
                val textPaint = Paint(mClearPaint).apply {
                    typeface = Typeface.DEFAULT_BOLD
                    textAlign = Paint.Align.CENTER
                    textSize = 100f
                }
                // 文字撑满宽度
                val measured = textPaint.measureText(mText).coerceAtLeast(1f)
                // Measured at size 100, then scaled so the text spans 90% of the width, capped at
                // 80% of the height. Example: 500px at 100 in a 1000x200 view gives min(180, 160)
                // = 160.
                textPaint.textSize = min(100f * w * 0.9f / measured, h * 0.8f)
                val fm = textPaint.fontMetrics
                // Ascent is negative, so this shift centers the glyph box on cy.
                canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint)
            }
        }
        canvas.restoreToCount(layer)
    }
}
