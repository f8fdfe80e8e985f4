package com.peltator.gif.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.annotation.ColorInt

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 *
 *     SpannableStringUtils.getBuilder("invite and get ").append("15 days")
 *         .setForegroundColor(color).setProportion(1.2f).append(" of VIP").create()
 */
object SpannableStringUtils {

    @JvmStatic
    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder internal constructor(private var text: CharSequence) {

        private val builder = SpannableStringBuilder()

        @ColorInt
        private var foregroundColor: Int? = null

        private var proportion: Float = -1f

        /** the colour of the last piece */
        fun setForegroundColor(@ColorInt color: Int): Builder {
            foregroundColor = color
            return this
        }

        /** the size of the last piece, relative to the text's size */
        fun setProportion(proportion: Float): Builder {
            this.proportion = proportion
            return this
        }

        /** ends the last piece and starts [text] */
        fun append(text: CharSequence): Builder {
            applyLast()
            this.text = text
            return this
        }

        fun create(): SpannableStringBuilder {
            applyLast()
            return builder
        }

        private fun applyLast() {
            val start = builder.length
            builder.append(text)
            val end = builder.length
            foregroundColor?.let {
                builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (proportion > 0f) {
                builder.setSpan(RelativeSizeSpan(proportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = ""
            foregroundColor = null
            proportion = -1f
        }
    }
}
