/*
 * Holds the list of Feature values that one result carries.
 */
package com.peltator.gif.diy.bean

data class Res1(
    val feature: List<Feature>
)
