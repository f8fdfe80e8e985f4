/*
 * Wraps a response whose payload is a list of Re, each a named list of strings.
 */
package com.peltator.gif.diy.bean

data class DiyText(
    val code: Int,
    val msg: Any,
    val res: List<Re>
)
