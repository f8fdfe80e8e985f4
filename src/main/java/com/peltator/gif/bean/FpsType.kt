/*
 * Maps frame-rate choices to numbers and formats the stored rate preference as a label.
 */
package com.peltator.gif.bean

import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class FpsType {
    FPS_5 {
        override fun fps() = 5
    },
    FPS_10 {
        override fun fps() = 10
    },
    FPS_15 {
        override fun fps() = 15
    },
    FPS_20 {
        override fun fps() = 20
    },
    FPS_24 {
        override fun fps() = 24
    },
    FPS_30 {
        override fun fps() = 30
    },
    FPS_ORIGINAL {
        // -1 marks keeping the source frame rate; the fps getter compares the saved value against
        // it.
        override fun fps() = -1
    };

    abstract fun fps(): Int

    companion object {
        val fps: String
            get() {
                // Reads the saved rate with a default of 10, so 15 gives "15FPS" and -1 gives the
                // original-rate string.
                val fps = PreferencesUtil.getInt("key_fps", 10)
                return if (fps == FPS_ORIGINAL.fps())
                    GifApplication.context.getString(R.string.text_video_original_fps)
                else
                    "${fps}FPS"
            }
    }

}
