/*
 * Passes a payment request unchanged to the given strategy, keeping the pay info's type matched to
 * it.
 */
package com.ralledor.pay

import android.app.Activity

object EasyPay {
    fun <T : BasePayInfo> pay(payWay: IPayStrategy<T>, activity: Activity, payinfo: T, callback: IPayCallback?) {
        payWay.pay(activity, payinfo, callback)
    }
}
