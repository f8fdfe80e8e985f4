/*
 * Fetches the price list for this app, tagged with platform "android" and the package name, and
 * delivers it to the listener on the Android main thread.
 */
package com.peltator.user.purchase

import com.common.component.base.BaseApplication
import com.ralledor.pay.sign.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers

class PurchaseModel {

    fun loadPrices(listener: PriceLoadListener) {
        val options = HashMap<String, String>()
        options["platform"] = "android"
        options["package"] = BaseApplication.getApplication().packageName

        RetrofitHelper.getPriceList(options)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null && it.isNotEmpty()) {
                    // 按价格从高到低排序
                    listener.onPriceLoadSuccess(it.sortedWith {
                        // Putting o1 first gives a descending order. Prices that are not integers
                        // become null, and compareValues ranks null below any number, so "198",
                        // "30" and "9.9" come out as 198, 30, 9.9.
                        o, o1 -> compareValues(o1.price.toIntOrNull(), o.price.toIntOrNull())
                    })
                } else {
                    // A null or empty list counts as a failure.
                    listener.onPriceLoadFail("获取价格失败")
                }
            }, {
                // An error with no message is passed to the listener as an empty string.
                listener.onPriceLoadFail(it?.message ?: "")
            })
    }


}
