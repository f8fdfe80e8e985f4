package com.peltator.gif.bean

/**
 * 一组贴纸资源（服务端 v1/paster/list 的一项）：
 * [type] 0 静态贴纸，1 GIF 贴纸，2 本地(assets)贴纸，3 自定义贴纸；[homePngUrl] 为分组 tab 的图标，[list] 为组内贴纸。
 */
data class StickerResourceBean(
    var type: Int = 0,
    var name: String = "",
    var homePngUrl: String = "",
    var list: MutableList<StickerDetailBean> = mutableListOf()
)
