/*
 * Pairs a list of Result items with a next string.
 */
package com.peltator.gif.bean

data class GifSearchResult(
        val next: String,
        val results: List<Result>
)
