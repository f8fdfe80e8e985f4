/*
 * Lists the edit operations, and every constant overrides two abstract methods to give a display
 * label and an icon resource id. text() looks up each label from string resources when it is
 * called, so GifApplication.context must already be set by then, while icon() returns a fixed id.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class EditType {

    PLAY {
        // Resolves the label on every call instead of caching it, so it follows the context's
        // current resources.
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_play)

        override fun icon(): Int = R.mipmap.ic_speed
    },
    CANVAS {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_canvas)

        override fun icon(): Int = R.mipmap.ic_canvas
    },
    BG_COLOR {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_bg_color)

        // CANVAS, BG_COLOR and BORDER all return the same canvas icon, so icon() alone cannot tell
        // them apart.
        override fun icon(): Int = R.mipmap.ic_canvas
    },
    BORDER {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_border)

        override fun icon(): Int = R.mipmap.ic_canvas
    },
    TEXT {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_text)

        override fun icon(): Int = R.mipmap.ic_text
    },
    STICKER {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_sticker)

        override fun icon(): Int = R.mipmap.ic_sticker
    },
    GRAFFITI {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_graffiti)

        override fun icon(): Int = R.mipmap.ic_graffiti
    },
    FILTER {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_filter)

        override fun icon(): Int = R.mipmap.ic_filter
    },
    CUT {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_cut)

        override fun icon(): Int = R.mipmap.ic_cut
    },
    BRAND {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_brand)

        override fun icon(): Int = R.mipmap.ic_watermark
    },
    MODIFY {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_modify)

        override fun icon(): Int = R.mipmap.ic_modify
    },
    MASONIC {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_masonic)

        override fun icon(): Int = R.mipmap.ic_masonic
    },
    RESET {
        override fun text(): String = GifApplication.context.getString(R.string.text_edit_reset)

        override fun icon(): Int = R.mipmap.ic_reset
    };

    /**
     * Each constant supplies its own label; values() lists them in declaration order, PLAY first
     * and RESET last.
     */
    abstract fun text(): String
    /**
     * Returns a resource id under R.mipmap, not a loaded image.
     */
    abstract fun icon(): Int
}
