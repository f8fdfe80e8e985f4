package com.common.component.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream

/**
 * Puts saved images into the phone's album (MediaStore), so the gallery shows them.
 */
object AlbumNotifyUtils {

    /** the album folder of the app under Pictures/ */
    private const val ALBUM_DIR = "GifMaker"

    /**
     * Inserts the image file at [path] into the MediaStore's images, copying its bytes there, on the
     * calling thread. [createTime] is the time taken in ms (0: the file's last-modified time or now).
     * @return the content Uri of the new album entry, or null when it failed
     */
    @JvmStatic
    fun insertImageToMediaStoreSync(context: Context?, path: String?, createTime: Long): Uri? {
        if (context == null || path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.exists()) return null
        val time = when {
            createTime > 0 -> createTime
            file.lastModified() > 0 -> file.lastModified()
            else -> System.currentTimeMillis()
        }
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.TITLE, file.nameWithoutExtension)
            put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file))
            put(MediaStore.Images.Media.DATE_TAKEN, time)
            put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000)
            put(MediaStore.Images.Media.DATE_ADDED, time / 1000)
            put(MediaStore.Images.Media.SIZE, file.length())
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR)
                values.put(MediaStore.Images.Media.IS_PENDING, 1)
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
                resolver.openOutputStream(uri)?.use { out ->
                    FileInputStream(file).use { input -> input.copyTo(out) }
                }
                val done = ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
                resolver.update(uri, done, null, null)
                uri
            } else {
                @Suppress("DEPRECATION")
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                uri
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getMimeType(file: File): String {
        val ext = file.extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: when (ext) {
                "gif" -> "image/gif"
                "png" -> "image/png"
                "webp" -> "image/webp"
                else -> "image/jpeg"
            }
    }
}
