/*
 * Single callback that passes a nullable path together with the chosen GifQuality and GifLoop.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality

interface RemakeGifListener {

    fun onRemakeGif(
        path: String?,
        gifQuality: GifQuality, gifLoop: GifLoop)
}
