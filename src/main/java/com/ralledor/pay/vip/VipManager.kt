/*
 * Fetches a user's VIP status from the server through RetrofitHelper and hands it to a callback on
 * the Android main thread. Both entry points run the request on the IO scheduler. A response with
 * code 0 passes its data along, while any other code or a stream error passes null, so callers
 * must treat null as unknown status. One method serves the post-login check and reports through
 * IVipSyncCallBack. The other serves the post-payment check: it adds the price id, waits 500 ms
 * and reports through an optional IPayCallback.
 */
package com.ralledor.pay.vip

import com.ralledor.pay.IPayCallback
import com.ralledor.pay.sign.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object VipManager {

        fun syncVipInfoIfLogin(openid: String, packageName: String, platform: String, vipSyncCallBack: IVipSyncCallBack) {
                RetrofitHelper.getVipInfo(openid, packageName, platform)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                                if (it.code == 0) {
                                        vipSyncCallBack.onSyncVipAfterLogin(it.data)
                                } else {
                                        vipSyncCallBack.onSyncVipAfterLogin(null)
                                }
                        }, {
                                vipSyncCallBack.onSyncVipAfterLogin(null)
                        })
        }

        /**
         * A null payCallback still sends the request but drops the result.
         */
        fun syncVipInfoAfterPay(openid: String, packageName: String, platform: String, priceId: String, payCallback: IPayCallback?){
                // Give the server a moment to record the payment before querying.
                RetrofitHelper.getVipInfo(openid, packageName, platform, priceId)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                                if(it.code == 0){
                                        payCallback?.onSyncVipAfterPay(it.data)
                                }else{
                                        payCallback?.onSyncVipAfterPay(null)
                                }
                        },{
                                payCallback?.onSyncVipAfterPay(null)
                        })
        }

}
