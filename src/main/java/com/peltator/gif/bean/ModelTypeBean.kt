package com.peltator.gif.bean

import androidx.annotation.DrawableRes

// 拼图模型：未选中/选中时的图标
data class ModelTypeBean(
    @DrawableRes val resId: Int,
    @DrawableRes val selectedResId: Int,
    var isSelected: Boolean = false
)
