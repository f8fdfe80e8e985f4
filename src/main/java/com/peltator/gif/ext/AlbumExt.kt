package com.peltator.gif.ext

import android.net.Uri
import com.common.component.utils.AlbumNotifyUtils
import com.peltator.gif.app.GifApplication

/**
 * Copies the made file (a GIF, a frame) at this path into the phone's album.
 *
 * @return the album entry, null if the copy failed
 */
fun String.copyToAlbum(): Uri? =
    AlbumNotifyUtils.insertImageToMediaStoreSync(GifApplication.context, this, System.currentTimeMillis())

/** [copyToAlbum] for callers that hand the path over as an argument. */
@JvmName("copyPathToAlbum")
fun copyToAlbum(path: String?): Uri? = path?.copyToAlbum()
