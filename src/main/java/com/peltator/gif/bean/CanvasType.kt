/*
 * Describes each canvas choice for a GIF: a display label, a numeric id, a selector drawable and a
 * target width and height. Sizes are computed on every call from the companion's screenWidth and
 * maxAvailableHeight, so assigning maxAvailableHeight first changes later results. Ratio constants
 * either span the full screen width or, for tall ratios, clamp both sides so the height fits
 * maxAvailableHeight; shape constants are squares. Each constant is a single instance, so TEXT's
 * text and the ratio_original fields are state shared across the app.
 */
package com.peltator.gif.bean

import android.view.ViewGroup
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import kotlin.math.min

enum class CanvasType(
) {
    RATIO_ORIGINAL() {
        override fun label(): String {
            // Localized through the application context, while the ratio constants return fixed
            // literals.
            return GifApplication.context.getString(R.string.text_original)
        }
        override fun canvasInt() = 0
        override fun drawableRes() = R.drawable.selector_canvas_original
        // WRAP_CONTENT is a layout flag, not a pixel size, so code doing arithmetic on canvasWidth
        // or canvasHeight must treat this constant separately.
        override fun canvasWidth(): Int {
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }

        override fun canvasHeight(): Int {
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }
    },
    RATIO_1_1() {
        override fun label(): String {
            return "1:1"
        }

        override fun canvasInt() = 1
        override fun drawableRes() = R.drawable.selector_canvas_1_1

        override fun canvasWidth(): Int {
            // Square bounded by the smaller limit; with screenWidth 1080 and maxAvailableHeight
            // 1560, both sides are 1080.
            return min(screenWidth, maxAvailableHeight)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth, maxAvailableHeight)
        }
    },
    RATIO_1_2() {
        override fun label(): String {
            return "1:2"
        }

        override fun canvasInt() = 2
        override fun drawableRes() = R.drawable.selector_canvas_1_2
        override fun canvasWidth(): Int {
            // Each side is clamped by both limits, so whichever binds wins: with 1080 and 1560,
            // width is min(1080, 780) = 780 and height is min(2160, 1560) = 1560, which keeps 1:2.
            // Multiplying before dividing avoids early truncation, though integer division can
            // still leave a side a pixel short.
            return min(screenWidth, maxAvailableHeight * 1 / 2)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth * 2 / 1, maxAvailableHeight)
        }

    },
    RATIO_2_1() {
        override fun label(): String {
            return "2:1"
        }

        override fun canvasInt() = 3
        override fun drawableRes() = R.drawable.selector_canvas_2_1
        override fun canvasWidth(): Int {
            // Wide ratios use the full screen width and are not limited by maxAvailableHeight; a
            // width of 1080 gives a height of 540.
            return screenWidth
        }

        override fun canvasHeight(): Int {
            return screenWidth / 2
        }

    },
    RATIO_2_3() {
        override fun label(): String {
            return "2:3"
        }

        override fun canvasInt() = 4
        override fun drawableRes() = R.drawable.selector_canvas_2_3

        override fun canvasWidth(): Int {
            // With 1080 and 1560 the canvas is min(1080, 1040) = 1040 wide and min(1620, 1560) =
            // 1560 high.
            return min(screenWidth, maxAvailableHeight * 2 / 3)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth * 3 / 2, maxAvailableHeight)
        }
    },
    RATIO_3_2() {
        override fun label(): String {
            return "3:2"
        }

        override fun canvasInt() = 5
        override fun drawableRes() = R.drawable.selector_canvas_3_2

        override fun canvasWidth(): Int {
            return screenWidth
        }

        override fun canvasHeight(): Int {
            return screenWidth * 2 / 3
        }

    },
    RATIO_3_4() {
        override fun label(): String {
            return "3:4"
        }

        override fun canvasInt() = 6
        override fun drawableRes() = R.drawable.selector_canvas_3_4

        override fun canvasWidth(): Int {
            // Here the width limit binds: min(1080, 1170) = 1080 wide and min(1440, 1560) = 1440
            // high.
            return min(screenWidth, maxAvailableHeight * 3 / 4)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth * 4 / 3, maxAvailableHeight)
        }

    },
    RATIO_4_3() {
        override fun label(): String {
            return "4:3"
        }

        override fun canvasInt() = 7
        override fun drawableRes() = R.drawable.selector_canvas_4_3
        override fun canvasWidth(): Int {
            return screenWidth
        }

        override fun canvasHeight(): Int {
            return screenWidth * 3 / 4
        }

    },
    RATIO_4_5() {
        override fun label(): String {
            return "4:5"
        }

        override fun canvasInt() = 8
        override fun drawableRes() = R.drawable.selector_canvas_4_5

        override fun canvasWidth(): Int {
            return min(screenWidth, maxAvailableHeight * 4 / 5)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth * 5 / 4, maxAvailableHeight)
        }

    },
    RATIO_9_16() {
        override fun label(): String {
            return "9:16"
        }

        override fun canvasInt() = 9
        override fun drawableRes() = R.drawable.selector_canvas_9_16

        override fun canvasWidth(): Int {
            // 1560 * 9 / 16 is 877.5, truncated to 877, so with 1080 and 1560 the canvas is 877 by
            // 1560.
            return min(screenWidth, maxAvailableHeight * 9 / 16)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth * 16 / 9, maxAvailableHeight)
        }

    },
    RATIO_16_9() {
        override fun label(): String {
            return "16:9"
        }

        override fun canvasInt() = 10
        override fun drawableRes() = R.drawable.selector_canvas_16_9

        override fun canvasWidth(): Int {
            return screenWidth
        }

        override fun canvasHeight(): Int {
            return screenWidth * 9 / 16
        }

    },


    /**
     * Shape constants share RATIO_1_1's square sizing; isShapeStyle is what singles them out.
     */
    CIRCLE() {
        override fun label(): String {
            return GifApplication.context.getString(R.string.text_circle)
        }

        override fun canvasInt() = 11
        override fun drawableRes() = R.drawable.selector_canvas_circle

        override fun canvasWidth(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

    },
    TRIANGLE() {
        override fun label(): String {
            return GifApplication.context.getString(R.string.text_triangle)
        }

        override fun canvasInt() = 12
        override fun drawableRes() = R.drawable.selector_canvas_triangle

        override fun canvasWidth(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

    },
    HEART() {
        override fun label(): String {
            return GifApplication.context.getString(R.string.text_heart)
        }

        override fun canvasInt() = 13
        override fun drawableRes() = R.drawable.selector_canvas_heart

        override fun canvasWidth(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

    },
    TEXT() {
        override fun label(): String {
            return GifApplication.context.getString(R.string.text_text)
        }

        override fun canvasInt() = 14
        override fun drawableRes() = R.drawable.selector_canvas_text

        override fun canvasWidth(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

        override fun canvasHeight(): Int {
            return min(screenWidth, maxAvailableHeight)
        }

        // Public and mutable on the single TEXT instance, so a value set by one caller is seen by
        // every other reader of TEXT.
        var text = ""

        override fun setCanvasText(text: String) {
            this.text = text
        }

        override fun getCanvasText() = text
    }
    ;

    /**
     * Does nothing for every constant except TEXT, which overrides it to store the value.
     */
    open fun setCanvasText(text: String) {
    }

    /**
     * Constants other than TEXT return an empty string whatever was passed to setCanvasText.
     */
    open fun getCanvasText() = ""

    abstract fun canvasWidth(): Int
    abstract fun canvasHeight(): Int
    /**
     * Returns 0 to 14 in declaration order, equal to each constant's ordinal, but spelled out so
     * the numbers stay fixed if constants are reordered.
     */
    abstract fun canvasInt(): Int
    abstract fun drawableRes(): Int

    abstract fun label(): String

    /**
     * GifApplication.context must be set before this companion is first initialised. screenWidth
     * is read only once at that point, while maxAvailableHeight is a var whose later assignments
     * affect every size returned afterwards.
     */
    companion object {
        /**
         * True for the four non-ratio constants, all of which size to a square.
         */
        fun isShapeStyle(canvasType: CanvasType) =
            canvasType == CIRCLE || canvasType == TRIANGLE || canvasType == HEART || canvasType == TEXT


        val screenWidth: Int = UIUtil.getScreenWidth(GifApplication.context)

        // defaults to two thirds of the screen height
        var maxAvailableHeight: Int = UIUtil.getScreenHeight(GifApplication.context) * 2 / 3
    }

    /**
     * Per-constant mutable fields that start at -1 and are not assigned anywhere in this enum;
     * because each constant is one shared instance, a value stored on it persists for all users.
     */
    var ratio_original_width: Int = -1
    var ratio_original_height: Int = -1
}
