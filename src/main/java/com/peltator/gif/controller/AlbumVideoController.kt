/*
 * Checks that a tapped video has at least totalNum frames before opening TemplateVideoCropActivity
 * to crop it. The frame count comes from getVideoFrames, which reads the file's metadata through
 * the application's ContentResolver. A video that is too short only gets a toast, and nothing is
 * opened.
 */
package com.peltator.gif.controller

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import com.common.component.utils.FileUtils
import com.common.component.utils.ToastUtils
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.ui.activity.TemplateVideoCropActivity
import java.io.File

class AlbumVideoController(
    val context: Context,
    val totalNum: Int,
    val listNum: Int,
    private val materialInfo: TemplateTransportBean
) : AlbumController {
    override fun handleClicked(albumItem: AlbumItem, selected: Boolean) {
        albumItem.apply {
            // A null path, missing metadata or a non-numeric value all count as 0 frames, so such
            // videos are refused. Example: with totalNum 30, a 24-frame clip shows the toast.
            val duration = mediaPath?.run {
                getVideoFrames(this)?.toIntOrNull() ?: 0
            } ?: 0
            if (duration < totalNum) {
                ToastUtils.showShort(GifApplication.context, "您选择的时长过短，请选择时长更长的视频")
            } else {
                mediaPath?.also {
                    // Inside apply, this.duration is the item's own duration field, not the local
                    // frame count computed above.
                    TemplateVideoCropActivity.launch(
                        context,
                        it,
                        this.duration,
                        totalNum,
                        listNum,
                        materialInfo
                    )
                }
            }
        }
    }

    /**
     * Content URIs are opened as given, while plain paths are wrapped as file URIs; either way the
     * descriptor is opened read-only.
     */
    private fun getVideoFrames(path: String): String? {
        var mMetadataRetriever: MediaMetadataRetriever = MediaMetadataRetriever()

        try {
            val contentResolver: ContentResolver?
            var fd: ParcelFileDescriptor? = null
            contentResolver = GifApplication.context.contentResolver
            if (FileUtils.isContentUriPath(path)) {
                fd = contentResolver?.openFileDescriptor(Uri.parse(path), "r")
            } else {
                fd = contentResolver?.openFileDescriptor(Uri.fromFile(File(path)), "r")
            }

            mMetadataRetriever.setDataSource(fd?.fileDescriptor)

        } catch (e: Exception) {
            Log.e("lei", e.toString())
        }
        // This runs even after a caught exception; the frame count comes back as a string, or null
        // when the key is absent.
        return mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
    }
}
