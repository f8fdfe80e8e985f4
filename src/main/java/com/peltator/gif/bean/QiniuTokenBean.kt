/*
 * Holds an upload token together with a url, both non-null strings.
 */
package com.peltator.gif.bean

data class QiniuTokenBean(
    val token: String,
    val url: String
)
