/*
 * Lists three GIF playback orders, each giving an id, a repeat mode, a localized label and an icon
 * resource. getPlayMode turns a zero-based order type into a constant. playModeId is one-based, so
 * passing it to getPlayMode does not map back to the same constant: getPlayMode(1) gives BACKWARD,
 * whose id is 2.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import java.io.Serializable

/**
 *1 正向播放：正向播放是GIF动图最常见的播放模式，按照GIF内置的帧率和帧顺序进行播放
 *2 反向播放：反向播放和正向播放类似，只是把播放顺序反过来，从而实现从后往前顺次播放
 *3 正向反播：顾名思义就是正向播放+反向播放。即播放GIF的顺序是先从前到后再从后到前
 */

enum class PlayMode : Serializable {

    FORWARD {

        override fun playModeId() = 1
        override fun repeatMode() = 1
        override fun text() = GifApplication.context.getString(R.string.forward_play)
        override fun drawableRes() = R.mipmap.ic_play_forward

    },

    BACKWARD {

        override fun playModeId() = 2
        override fun repeatMode() = 1
        override fun text() = GifApplication.context.getString(R.string.string_Inverted)
        override fun drawableRes() = R.mipmap.ic_play_backward

    },

    TWO_WAY {

        override fun playModeId() = 3
        // TWO_WAY is the only mode with repeat mode 2; FORWARD and BACKWARD both return 1, so
        // repeatMode alone cannot tell them apart.
        override fun repeatMode() = 2
        override fun text() = GifApplication.context.getString(R.string.string_forward_inverse)
        override fun drawableRes() = R.mipmap.ic_play_two_way

    };

    abstract fun playModeId() : Int
    abstract fun drawableRes() : Int
    abstract fun repeatMode() : Int
    abstract fun text() : String

    companion object{
        /**
         * Any value outside 0 to 2, negatives included, falls back to FORWARD.
         */
        fun getPlayMode(orderType: Int) : PlayMode {
            return when (orderType){
                0 -> FORWARD
                1 -> BACKWARD
                2 -> TWO_WAY
                else -> FORWARD
            }
        }
    }
}
