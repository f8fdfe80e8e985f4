/*
 * A payment method that takes typed pay info and can check orders.
 */
package com.ralledor.pay

import android.app.Activity

interface IPayStrategy<in T : BasePayInfo> {


    fun pay(activity: Activity, payInfo: T, payCallback: IPayCallback?)

    fun checkOrder()

}
