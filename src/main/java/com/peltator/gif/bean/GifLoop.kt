/*
 * Enumerates GIF repeat choices, each with a key matching the number of plays, a loop count and a
 * label.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

/**
 * Gif loop time enum class
 */
enum class GifLoop {
    /**
     * INFINITY pairs key -1 with count 0, while LOOP_1_TIME uses count -1, so 0 and -1 are special
     * counts rather than repeat numbers.
     */
    INFINITY {
        override fun loopKey(): Int = -1
        override fun loopCount(): Int = 0
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_infinite)
        }
    },
    LOOP_1_TIME {
        override fun loopKey(): Int = 1
        override fun loopCount(): Int = -1
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_once)
        }
    },
    LOOP_3_TIME {
        override fun loopKey(): Int = 3
        override fun loopCount(): Int = 2
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_third)
        }
    },
    LOOP_5_TIME {
        override fun loopKey(): Int = 5
        override fun loopCount(): Int = 4
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_fifth)
        }
    };

    abstract fun loopKey(): Int
    /**
     * For finite choices above one, the count is the key minus one: LOOP_5_TIME gives 5 - 1 = 4.
     */
    abstract fun loopCount(): Int
    /**
     * Labels are read from GifApplication.context, so that context must be set before any label is
     * requested.
     */
    abstract fun label(): String
}
