/*
 * Callback pair that reports either a loaded price list or a failure message.
 */
package com.peltator.user.purchase

import com.ralledor.pay.sign.PriceBean

interface PriceLoadListener {
    fun onPriceLoadSuccess(prices: List<PriceBean>)

    fun onPriceLoadFail(msg: String)
}
