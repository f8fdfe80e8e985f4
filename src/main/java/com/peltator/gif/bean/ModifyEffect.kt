package com.peltator.gif.bean

import java.io.Serializable

/**
 * modifyIndex 图片调整 参数类型的 下标
 * modifyProgress 对应的 图片调整 参数的 进度条数据
 */
data class ModifyEffect(
    var modifyIndex : Int,
    var modifyProgress : Int
) : Serializable
