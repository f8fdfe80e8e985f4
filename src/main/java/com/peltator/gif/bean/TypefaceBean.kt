/*
 * Holds a typeface's title, url and img; all three are mutable vars.
 */
package com.peltator.gif.bean

data class TypefaceBean (
    var title: String,
    var url: String,
    var img: String
)
