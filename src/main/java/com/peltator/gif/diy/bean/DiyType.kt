/*
 * Lists four edit categories. Each one gives a display label read from string resources through
 * the application context, and an icon resource id.
 */
package com.peltator.gif.diy.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class DiyType {
    BODY {
        // The label is looked up on every call, so GifApplication.getContext() must return a
        // usable context before any text() is read.
        override fun text(): String = GifApplication.getContext().getString(R.string.str_body)
        // BODY alone uses ic_speed. The other three categories share ic_canvas.
        override fun icon() = R.mipmap.ic_speed
    },
    EXPRESSION {
        override fun text(): String = GifApplication.getContext().getString(R.string.str_expression)
        override fun icon() = R.mipmap.ic_canvas

    },
    TEXT {
        override fun text(): String = GifApplication.getContext().getString(R.string.str_text)
        override fun icon() = R.mipmap.ic_canvas
    },
    STICKER {
        override fun text(): String = GifApplication.getContext().getString(R.string.str_sticker)
        override fun icon() = R.mipmap.ic_canvas
    };

    abstract fun text(): String
    abstract fun icon(): Int
}
