/*
 * Holds one selectable entry: a resource id, a path and a selection flag that can be changed in
 * place.
 */
package com.peltator.gif.diy.bean

data class AddDiyBean(
    val resource: Int = 0,
    var path: String = "",
    var isSelected: Boolean = false
    )
