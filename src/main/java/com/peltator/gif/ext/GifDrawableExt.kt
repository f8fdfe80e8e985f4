package com.peltator.gif.ext

import android.net.Uri
import com.common.component.utils.FileUtils
import com.peltator.gif.app.GifApplication
import java.io.File
import pl.droidsonroids.gif.GifDrawable

/**
 * Converts gif file path string to GifDrawable.
 *
 * @receiver String
 * @return GifDrawable?, null if the conversion fails
 */
fun String.decodeGif(): GifDrawable? {
    try {
        var uri: Uri = Uri.parse(this)

        // Content URI strings parse as they are; anything else is treated as a local file path.
        if (!FileUtils.isContentUriPath(this)) {
            // We need to create file uri for file paths, since GifDrawable conversion
            // does not accept raw file strings paths
            val file = File(this)
            uri = Uri.fromFile(file)
        }

        // Any failure, such as a missing file or non-GIF data, returns null instead of throwing.
        return GifDrawable(GifApplication.getContext().contentResolver, uri)
    } catch (e: Exception) {
        return null
    }
}

/**
 * Both functions compile to a static decodeGif(String), so this one needs another JVM name.
 */
@JvmName("decodeGifAt")
fun decodeGif(path: String): GifDrawable? = path.decodeGif()
