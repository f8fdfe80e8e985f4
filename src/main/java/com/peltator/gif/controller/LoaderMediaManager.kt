/*
 * Queries the device's media three times through LocalMediaLoader, filling separate lists of
 * photos, videos and GIFs, and groups those lists into album entries for a popup. Each loader gets
 * its own PictureSelectionConfig, and each query adds to its list from its onComplete callback.
 * Only the photo callback calls loadCompleted, so nothing here waits for the video or GIF results.
 */
package com.peltator.gif.controller

import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.listener.OnQueryDataResultListener
import com.luck.picture.lib.model.LocalMediaLoader
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.AlbumPopupItem

class LoaderMediaManager(
    val context: FragmentActivity,
    val loadCompleted: (() -> Unit)
) {
    fun loadMediaFromAlbum(
        photoItems: ArrayList<AlbumItem>,
        videoItems: ArrayList<AlbumItem>,
        gifItems: ArrayList<AlbumItem>
    ) {
        // Media types: 1 = image, 2 = video, 4 = gif
        val photoLoader = LocalMediaLoader(
            context, PictureSelectionConfig().apply { chooseMode = 1
            // Photo loader uses type 1 with GIF handling off; videoMaxSecond is 0 in all three
            // configs.
            isGif = false
            videoMaxSecond = 0 }
        )
        val videoLoader = LocalMediaLoader(
            context,
            PictureSelectionConfig().apply { chooseMode = 2
            isGif = false
            videoMaxSecond = 0 }
        )
        // GIFs come from an image-mode query narrowed to the image/gif MIME type, with isGif on.
        val gifLoader = LocalMediaLoader(
            context, PictureSelectionConfig().apply { chooseMode = 1; specifiedFormat = "image/gif"
            isGif = true
            videoMaxSecond = 0 }
        )
        // All three queries start one after another; the caller's lists are only appended to here,
        // never cleared.
        loadPhotoLists(photoLoader, photoItems)
        loadVideoLists(videoLoader, videoItems)
        loadGifLists(gifLoader, gifItems)

    }

    private fun loadGifLists(gifLoader: LocalMediaLoader, gifItems: ArrayList<AlbumItem>) {
        gifLoader.loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() { override fun onComplete(folders: List<LocalMediaFolder>) {
            folders.forEach {
                for (i in it.data) {
                    // itemType marks the source list: 0 for photo, 1 for video, 2 for GIF.
                    gifItems.add(AlbumItem(true, i.path, itemType = 2))
                }
            }
        } })


    }

    private fun loadVideoLists(videoLoader: LocalMediaLoader, videoItems: ArrayList<AlbumItem>) {
        videoLoader.loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() { override fun onComplete(folders: List<LocalMediaFolder>) {
            folders.forEach {
                for (i in it.data) {
                    // Only video items carry the library's duration value.
                    videoItems.add(AlbumItem(true, i.path, duration = i.duration, itemType = 1))
                }
            }
        } })
    }

    private fun loadPhotoLists(photoLoader: LocalMediaLoader, photoItems: ArrayList<AlbumItem>) {
        photoLoader.loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() { override fun onComplete(folders: List<LocalMediaFolder>) {
            folders.forEach {
                for (i in it.data) {
                    photoItems.add(AlbumItem(true, i.path, itemType = 0))
                }
            }
            // This fires once photos are appended, whatever the state of the video and GIF lists.
            loadCompleted()
        } })
    }

    fun createAlbums(
        albums: ArrayList<AlbumPopupItem>,
        photoItems: ArrayList<AlbumItem>,
        videoItems: ArrayList<AlbumItem>,
        gifItems: ArrayList<AlbumItem>
    ) {

        // Entries are added in photo, video, GIF order, and only the photo entry gets true as its
        // third argument.
        albums.add(AlbumPopupItem("照片", photoItems, true))
        albums.add(AlbumPopupItem("视频", videoItems, false))
        albums.add(AlbumPopupItem("GIF", gifItems, false))
    }
}
