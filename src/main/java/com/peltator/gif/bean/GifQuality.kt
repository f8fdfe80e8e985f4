/*
 * Offers three fixed quality levels, each pairing a number (100, 90 or 80) with a label read from
 * string resources through the application context, so label() works only once that context is
 * available.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class GifQuality {
    SUPER_DEFINITION {
        override fun quality(): Int = 100
        override fun label(): String = GifApplication.getContext().getString(R.string.str_super_definition)
    },
    HIGH_DEFINITION {
        override fun quality(): Int = 90
        override fun label(): String = GifApplication.getContext().getString(R.string.str_high_definition)
    },
    STANDARD_DEFINITION {
        override fun quality(): Int = 80
        override fun label(): String = GifApplication.getContext().getString(R.string.str_standrad_definition)
    };

    abstract fun quality(): Int
    abstract fun label(): String
}
