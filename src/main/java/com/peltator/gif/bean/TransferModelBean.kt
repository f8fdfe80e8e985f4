package com.peltator.gif.bean

// 拼图：一张 gif 拆出的帧，及其帧间隔、来源 gif 路径和总时长（毫秒）
data class TransferModelBean(
    val framePaths: ArrayList<String> = ArrayList(),
    val frameDelay: Int = 0,
    val gifPath: String? = null,
    val duration: Int = 0
)
