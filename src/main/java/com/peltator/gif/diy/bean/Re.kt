/*
 * Pairs a name with its list of strings; DiyText carries a list of these.
 */
package com.peltator.gif.diy.bean

data class Re(
    val list: List<String>,
    val name: String
)
