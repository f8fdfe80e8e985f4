/*
 * Lists the two things the result screen can save, a whole GIF or its frames, each giving a label
 * from the application context's string resources.
 */
package com.peltator.gif.result.status

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class SaveTypeStatus {

    GIFTYPE {
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_gif_save)
        }
    },
    FRAMETYPE {
        override fun label(): String {
            return GifApplication.context.getString(R.string.str_save_frames)
        }
    };

    abstract fun label(): String
}
