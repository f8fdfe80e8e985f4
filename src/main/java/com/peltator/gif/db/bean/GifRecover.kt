/*
 * Bundles the saved editing state of one GIF or video item into a single Java-serializable data
 * class.
 */
package com.peltator.gif.db.bean

import java.io.Serializable

/**
 * Serializing an instance fails at runtime unless any non-null stickers and cutParams objects are
 * also Serializable.
 */
data class GifRecover(

    var id: Int = 0,

    var isVideo: Boolean = false,

    var videoUrl: String = "",

    var headImage: String?,

    var titleDate: String,

    var saveDate: String,

    var gifPaths: ArrayList<String>,

    var stickers: ArrayList<StickerRecover>? = null,

    var canvasType: Int = 0,

    var canvasBgColor: Int = -1,

    var canvasBorder: Int = -1,

    var mSelectedFilterIndex: Int = 0,

    var cutParams: CutParamsRecover? = null,

    var modifyList: ArrayList<ModifyRecover>,

    var mPlayMode: Int,

    var mGifSpeed: Int

) : Serializable
