/*
 * Fetches the first buy-once price tier for a package and hands it to an OnGetPriceCallback. The
 * request runs on the io scheduler, and the callback is then called on the Android main thread.
 */
package com.ralledor.pay.buyonce

import com.ralledor.pay.sign.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BuyOnceHelper {

    /**
     * Used both for request errors and for an empty list, so callers cannot tell the two apart.
     */
    const val ERROR_GET_PRICE = "获取价格失败"

    fun getPrice(
        priceType: String,
        packageName: String,
        onGetPriceCallback: OnGetPriceCallback
    ) {
        val params = HashMap<String, String>()
        params["platform"] = "android"
        params["package"] = packageName
        params["type"] = priceType

        RetrofitHelper
            .loadBuyOncePrices(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> onPriceLoaded(onGetPriceCallback,list) }) { e ->
                onPriceFailed(onGetPriceCallback,e)
            }

    }

    private fun onPriceFailed(onGetPriceCallback: OnGetPriceCallback,  e:Throwable){
        onGetPriceCallback.onGetPriceFailure(ERROR_GET_PRICE)
    }

    private fun onPriceLoaded(onGetPriceCallback: OnGetPriceCallback,  list: List<BuyOncePriceBean>) {
        // Only the first tier is used; an empty list yields null and is reported as a failure.
        val buyOncePriceBean = list.getOrNull(0)
        if (buyOncePriceBean != null) {
            onGetPriceCallback.onGetPriceSuccess(buyOncePriceBean)
        } else {
            onGetPriceCallback.onGetPriceFailure(ERROR_GET_PRICE)
        }
    }
}
