package com.peltator.gif.controller

import androidx.fragment.app.FragmentActivity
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
            context, 1,
            false,
            0
        )
        val videoLoader = LocalMediaLoader(
            context,
            2,
            false,
            0
        )
        val gifLoader = LocalMediaLoader(
            context, 4,
            true,
            0
        )
        loadPhotoLists(photoLoader, photoItems)
        loadVideoLists(videoLoader, videoItems)
        loadGifLists(gifLoader, gifItems)

    }

    private fun loadGifLists(gifLoader: LocalMediaLoader, gifItems: ArrayList<AlbumItem>) {
        gifLoader.loadAllMedia { folders ->
            folders.forEach {
                for (i in it.images) {
                    gifItems.add(AlbumItem(true, i.path, mediaType = 2))
                }
            }
        }


    }

    private fun loadVideoLists(videoLoader: LocalMediaLoader, videoItems: ArrayList<AlbumItem>) {
        videoLoader.loadAllMedia { folders ->
            folders.forEach {
                for (i in it.images) {
                    videoItems.add(AlbumItem(true, i.path, duration = i.duration, mediaType = 1))
                }
            }
        }
    }

    private fun loadPhotoLists(photoLoader: LocalMediaLoader, photoItems: ArrayList<AlbumItem>) {
        photoLoader.loadAllMedia { folders ->
            folders.forEach {
                for (i in it.images) {
                    photoItems.add(AlbumItem(true, i.path, mediaType = 0))
                }
            }
            loadCompleted()
        }
    }

    fun createAlbums(
        albums: ArrayList<AlbumPopupItem>,
        photoItems: ArrayList<AlbumItem>,
        videoItems: ArrayList<AlbumItem>,
        gifItems: ArrayList<AlbumItem>
    ) {

        albums.add(AlbumPopupItem("照片", photoItems, true))
        albums.add(AlbumPopupItem("视频", videoItems, false))
        albums.add(AlbumPopupItem("GIF", gifItems, false))
    }
}
