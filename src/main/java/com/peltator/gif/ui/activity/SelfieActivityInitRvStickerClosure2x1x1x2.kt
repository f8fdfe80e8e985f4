/*
 * Sets the background layer of the activity's selfie view to the given file's absolute path, doing
 * nothing if the view is absent.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.R
import com.peltator.gif.widget.SelfieEmojiView
import java.io.File

class SelfieActivityInitRvStickerClosure2x1x1x2(
    private val activity: SelfieActivity,
    private val backgroundPagFile: File,
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<SelfieEmojiView>(R.id.selfie_view)
            ?.setBgLayer(backgroundPagFile.absolutePath)
    }
}
