/*
 * Holds one effect entry; only the like and unlike flags and counts are var, so those can change
 * after creation.
 */
package com.peltator.gif.bean

data class DynamicEffectBean(
    val _id: String,
    val atime: Int,
    val cover: String,
    val desc: String,
    var is_like: Boolean,
    var is_unlike: Boolean,
    var like: Int,
    val origin: String,
    val share: Int,
    val share_url: String,
    val status: Int,
    val tag: List<String>,
    val title: String,
    var unlike: Int
)
