/*
 * Runs a WeChat Pay order through the WeChat Open SDK and then confirms it against the server. pay
 * validates the order, registers the SDK once, checks that WeChat can pay and sends a PayReq.
 * onResp then cancels, polls the order, or polls and then refreshes VIP status. The singleton
 * keeps the last order and callback in fields, so each pay call replaces the callback that any
 * still-running poll reports to.
 */
package com.ralledor.pay.wxpay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.ralledor.pay.IPayCallback
import com.ralledor.pay.IPayStrategy
import com.ralledor.pay.sign.RetrofitHelper
import com.ralledor.pay.sign.openid
import com.ralledor.pay.sign.packageName
import com.ralledor.pay.sign.platform
import com.ralledor.pay.sign.priceId
import com.ralledor.pay.vip.VipManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WXPay private constructor() : IPayStrategy<WxPayInfo> {

    companion object {
        val instance: WXPay by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPay()
        }
    }

    private var mPayInfo : WxPayInfo? = null
    private var mWXApi: IWXAPI? = null
    /**
     * Set after the first initWXApi and never reset, so the SDK stays registered with the first
     * order's app id.
     */
    private var mInitializated = false

    private var mPayCallback: IPayCallback? = null

    override fun pay(activity: Activity, payInfo: WxPayInfo, payCallback: IPayCallback?) {
        mPayInfo = payInfo
        mPayCallback = payCallback
        Log.e("-----", "mPayInfo ${mPayInfo?.isOnceOff} isBuyTimes ${mPayInfo?.isBuyTimes}")
        // All seven signed order fields must be non-empty; a missing one reports code 1001 without
        // touching the SDK.
        if (payInfo.appid.isNotEmpty() && payInfo.noncestr.isNotEmpty() &&
                payInfo.packageValue.isNotEmpty() && payInfo.partnerid.isNotEmpty() &&
                payInfo.sign.isNotEmpty() && payInfo.timestamp.isNotEmpty() &&
                payInfo.prepayid.isNotEmpty()) {
            if (!mInitializated) initWXApi(activity, payInfo.appid)
            if (!check()) {
                payCallback?.onFailed(1000, WXErrCodeEx.getMessageByCode(1000))
                return
            }
            val req = PayReq()
            req.appId = payInfo.appid
            req.partnerId = payInfo.partnerid
            req.prepayId = payInfo.prepayid
            req.packageValue = payInfo.packageValue
            req.nonceStr = payInfo.noncestr
            req.timeStamp = payInfo.timestamp
            req.sign = payInfo.sign
            mWXApi?.sendReq(req)
        } else {
            payCallback?.onFailed(1001, WXErrCodeEx.getMessageByCode(1001))
        }
    }

    // Polls the order status a few times; reports failure once the attempts run out.
    override fun checkOrder() {
        queryOrder(false)
    }

    /**
     * syncVipOnPaid is true only on the path from a successful onResp, where a paid order also
     * triggers a VIP refresh.
     */
    private fun queryOrder(syncVipOnPaid: Boolean) {
        mPayInfo?.run {
            val disposable = CompositeDisposable()
            // count rises on every subscription to the check request, including each repeat and
            // retry, and is local to this poll.
            var count = 0
            disposable.add(
                    RetrofitHelper.checkOrder(this)
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe { count++ }
                            .delay(1500L, TimeUnit.MILLISECONDS, true)
                            .repeat(3L)
                            .retry(2L)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // A missing body, data or status counts as 0, which means not
                                // paid; only 1 means paid.
                                val status = it?.data?.status ?: 0
                                when (status) {
                                    1 -> {
                                        if (!disposable.isDisposed) disposable.dispose()
                                        mPayCallback?.onSuccess()
                                        if (syncVipOnPaid) syncVipAfterPay()
                                    }
                                    else -> {
                                        // Example: unpaid on the first two checks leaves count at
                                        // 1 and then 2 and stays silent; unpaid on the third, with
                                        // count 3, reports 1002.
                                        if (count == 3) {
                                            if (!disposable.isDisposed) disposable.dispose()
                                            mPayCallback?.onFailed(1002,
                                                    WXErrCodeEx.getMessageByCode(1002))
                                        }
                                    }
                                }

                            }, {
                                // Errors report 1002 only if they arrive while count is exactly 3.
                                if (count == 3)
                                    mPayCallback?.onFailed(1002,
                                            WXErrCodeEx.getMessageByCode(1002))
                            })

            )
        }
    }

    private fun initWXApi(context: Context, appId: String) {
        mWXApi = WXAPIFactory.createWXAPI(context.applicationContext, appId)
        mWXApi?.registerApp(appId)
        mInitializated = true
    }

    fun getWXApi(): IWXAPI? = mWXApi

    private fun syncVipAfterPay() {
        // Refreshes VIP only for orders that are neither one-off nor buy-times; the result goes to
        // the same IPayCallback through onSyncVipAfterPay.
        if (mPayInfo != null && !mPayInfo!!.isOnceOff && !mPayInfo!!.isBuyTimes) {
            VipManager.syncVipInfoAfterPay(mPayInfo!!.signQueryMap.openid(""), mPayInfo!!.signQueryMap.packageName(""),
                    mPayInfo!!.signQueryMap.platform("android"), mPayInfo!!.signQueryMap.priceId(""), mPayCallback)
        }
    }

    // WeChat must be installed and recent enough to support payments.
    private fun check(): Boolean {
        return mWXApi?.isWXAppInstalled == true && (mWXApi?.wxAppSupportAPI ?: -1) >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT
    }

    fun onResp(errorCode: Int, errorMsg: String?){
        // Codes follow the WeChat SDK response: -2 is cancel, -1 is error and 0 is success. Other
        // codes report failure yet still poll, so a paid order can reach onSuccess after onFailed.
        when (errorCode) {
            -2 -> {
                mPayCallback?.onCancel()
            }

            -1 -> {
                checkOrder()
            }
            0 -> {
                queryOrder(true)
            }
            else -> {
                mPayCallback?.onFailed(errorCode, errorMsg ?: "")
                checkOrder()
            }
        }
    }

}
