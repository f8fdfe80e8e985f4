/*
 * Runs an Alipay payment for an AlipayInfo order and reports the result through an IPayCallback.
 * pay stores the activity, info and callback in fields, then calls the SDK's blocking payV2 on a
 * new thread and posts the result map to mHandler. The handler turns status 9000 into success and
 * 6001 into cancel. Any other status goes to checkOrder, which asks the server for the order
 * state. The fields live in one shared instance, so a later pay call replaces the callback that
 * earlier handling still reads.
 */
package com.ralledor.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.ralledor.pay.IPayCallback
import com.ralledor.pay.IPayStrategy
import com.ralledor.pay.sign.RetrofitHelper
import com.ralledor.pay.sign.openid
import com.ralledor.pay.sign.packageName
import com.ralledor.pay.sign.platform
import com.ralledor.pay.sign.priceId
import com.ralledor.pay.vip.VipManager
import com.ralledor.pay.wxpay.WXErrCodeEx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AliPay : IPayStrategy<AlipayInfo> {


    override fun pay(activity: Activity, payInfo: AlipayInfo, payCallback: IPayCallback?) {
        mActivity = activity
        mAlipayInfo = payInfo
        mPayCallback = payCallback
        Log.e("-----","mAlipayInfo ${mAlipayInfo?.isOnceOff} isBuyTimes ${mAlipayInfo?.isBuyTimes}")

        val orderInfo = payInfo.orderInfo
        // An empty order string fails at once with the code mapped from 6003, and the SDK is never
        // started.
        if (orderInfo.isNullOrEmpty()) {
            payCallback?.onFailed(
                AliResultCode.getIntCodeByString("6003"),
                AliResultCode.getTextByCode("6003")
            )
            return
        }
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and sends the
        // result map back through mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(mActivity)
            val payResult: Map<String, String> =
                alipay.payV2(payInfo.orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = payResult
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    override fun checkOrder() {
        mAlipayInfo?.let { alipayInfo ->
            val compositeDisposable = CompositeDisposable()
            var curRepeatCount = 0
            // Each subscription increments curRepeatCount, repeat also counts. repeat(3) runs the
            // query three times, each result held back 1.5 s, and retry(2) resubscribes the whole
            // chain after an error.
            val checkDisposable = RetrofitHelper.checkOrder(alipayInfo)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { curRepeatCount++ }//repeat也会触发
                .delay(1500, TimeUnit.MILLISECONDS, true)
                .repeat(3)
                .retry(2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    //成功，就关闭
                    val status = result?.data?.status
                    // Status 1 means the order is paid. Disposing here stops the remaining
                    // repeats, so success is reported once.
                    if (status == 1) {
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.dispose()
                        }
                        Log.e("-----","checkOrder onSuccess")
                        mPayCallback?.onSuccess()
                    } else if (curRepeatCount == 3) {
                        if (!compositeDisposable.isDisposed) {
                            compositeDisposable.dispose()
                        }
                        Log.e("-----","checkOrder 3")
                        // When the third poll still lacks status 1, the payment is reported as
                        // failed with code 1002.
                        mPayCallback?.onFailed(
                            1002,
                            WXErrCodeEx.getMessageByCode(1002)
                        )
                    }

                }, { error ->
                    Log.e("-----","checkOrder error ${error.message}")
                    // The failure callback fires only if the counter reads exactly 3 when the
                    // error arrives.
                    if (curRepeatCount == 3) {
                        Log.e("-----","checkOrder error 3")
                        mPayCallback?.onFailed(
                            1002,
                            WXErrCodeEx.getMessageByCode(1002)
                        )
                    }
                })
            compositeDisposable.add(checkDisposable)
        }
    }

    private var mActivity: Activity? = null
    private var mPayCallback: IPayCallback? = null
    private var mAlipayInfo: AlipayInfo? = null

    companion object {
        /**
         * The single shared AliPay. Every pay call overwrites its fields.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AliPay() }
        private const val SDK_PAY_FLAG = 6406
    }

    /**
     * Built with no Looper argument, this Handler binds to the looper of the thread that
     * constructs AliPay. Results are delivered on that thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val map= (msg.obj as Map<String, String>)
                    val payResult = AliPayResult(map)
                    val resultStatus = payResult.resultStatus

                    when {
                        TextUtils.equals(resultStatus, "9000") -> {

                            mPayCallback?.onSuccess()

                            // Purchases that are neither once-off nor buy-times also start a VIP
                            // sync from signQueryMap after success, with the same callback passed
                            // along.
                            mAlipayInfo?.let { sign ->
                                if (!sign.isOnceOff && !sign.isBuyTimes) {
                                    VipManager.syncVipInfoAfterPay(sign.signQueryMap.openid(""),sign.signQueryMap.packageName(""),sign.signQueryMap.platform("android"),sign.signQueryMap.priceId(""),mPayCallback)
                                }
                            }
                        }
                        TextUtils.equals(resultStatus, "6001") -> {
                            mPayCallback?.onCancel()
                        }
                        else -> {
                            // Any other status is not taken as final, so checkOrder asks the
                            // server instead.
                            checkOrder()
                        }
                    }
                }
            }
        }
    }
}
