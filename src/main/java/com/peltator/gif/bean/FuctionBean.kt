/*
 * Immutable pair of an Int image value and a detail string.
 */
package com.peltator.gif.bean

data class FuctionBean(val image: Int, val detail: String)
