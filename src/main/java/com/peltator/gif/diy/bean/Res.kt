/*
 * Holds the list of Outline entries that DiyBodyBean returns as its payload.
 */
package com.peltator.gif.diy.bean

data class Res(
    val outline: List<Outline>
)
