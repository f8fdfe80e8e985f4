/*
 * Counts carried in the consume response's have_num field, read as ints.
 */
package com.ralledor.pay.buyonce

data class UseNumInfo(
    var use: Int,
    var open: Int
)
