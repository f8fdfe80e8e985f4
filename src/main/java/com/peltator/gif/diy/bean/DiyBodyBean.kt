/*
 * Wraps a response: an Int code, an untyped msg and a Res payload listing Outline entries.
 */
package com.peltator.gif.diy.bean

data class DiyBodyBean(
    val code: Int,
    val msg: Any,
    val res: Res
)
