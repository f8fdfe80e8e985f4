/*
 * Lists the three ways a GIF can be saved, by definition, size or pixel; each constant looks up
 * its own label in the application context's string resources.
 */
package com.peltator.gif.result.status

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class SaveWaysStatus {
    DEFINITION {
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_definition)
        }
    },
    SIZE {
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_by_size)
        }
    },
    PIXEL {
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_by_pixel)
        }
    };

    abstract fun label(): String
}
