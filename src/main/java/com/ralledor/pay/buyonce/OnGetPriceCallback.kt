/*
 * Result listener for BuyOnceHelper.getPrice, called on the main thread.
 */
package com.ralledor.pay.buyonce

interface OnGetPriceCallback {
    fun onGetPriceSuccess(price: BuyOncePriceBean)
    fun onGetPriceFailure(error: String)
}
