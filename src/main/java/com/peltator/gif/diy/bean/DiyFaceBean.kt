/*
 * Wraps a response: an Int code, an untyped msg and a Res1 payload.
 */
package com.peltator.gif.diy.bean

data class DiyFaceBean(
    val code: Int,
    val msg: Any,
    val res: Res1
)
