package com.peltator.gif.mvp.presenter

import com.peltator.gif.bean.StickerInfoBean

/**
 * 待下载的模板资源
 * @param url 资源链接
 * @param isSticker 是否是叠加图（贴纸），否则是素材帧
 * @param isZip 是否是压缩包，下载后解压到目录
 * @param index 在素材或贴纸列表中的位置
 * @param stickerInfo 贴纸数据，素材帧为 null
 */
data class DownloadResource(
    val url: String,
    val isSticker: Boolean,
    val isZip: Boolean,
    val index: Int,
    val stickerInfo: StickerInfoBean?
)
