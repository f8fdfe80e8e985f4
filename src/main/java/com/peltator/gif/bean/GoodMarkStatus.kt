/*
 * Wraps a single Boolean flag named is_give.
 */
package com.peltator.gif.bean

data class GoodMarkStatus(
        val is_give: Boolean
)
