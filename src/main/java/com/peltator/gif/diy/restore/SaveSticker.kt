package com.peltator.gif.diy.restore

import android.graphics.Matrix

/**
 * 保存 sticker 的属性
 */
data class SaveSticker(
    val stickerPath:String, // 贴图的 路径
    val stickerMatrix: Matrix, // 贴图的 具体 matrix
    val isFace:Boolean = false, // 是否为人脸
    val textStr:String = "花花世界迷人眼"
)
