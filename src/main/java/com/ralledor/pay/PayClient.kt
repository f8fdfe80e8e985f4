/*
 * Starts a WeChat or Alipay payment from settings that are fixed when the Builder builds the
 * client. pay assembles a query map through the save* extensions, taking the project id when
 * isOnceOff is true and the price id otherwise. payBuyTimes first fetches a price from
 * BuyOnceHelper and puts that price's id in its map. Both then route on payType to a private path
 * that requests from RetrofitHelper, observes on the Android main thread and passes the emitted
 * info to EasyPay.pay with the WXPay or AliPay singleton. Every error there reaches the callback
 * as onFailed with code -1.
 */
package com.ralledor.pay

import android.app.Activity
import android.util.Log

import com.ralledor.pay.alipay.AliPay
import com.ralledor.pay.buyonce.BuyOnceHelper
import com.ralledor.pay.buyonce.BuyOncePriceBean
import com.ralledor.pay.buyonce.OnGetPriceCallback
import com.ralledor.pay.sign.RetrofitHelper
import com.ralledor.pay.sign.savePackageName
import com.ralledor.pay.sign.savePlatform
import com.ralledor.pay.sign.savePojectId
import com.ralledor.pay.sign.savePriceId
import com.ralledor.pay.sign.saveOpenid
import com.ralledor.pay.sign.saveSubject
import com.ralledor.pay.wxpay.WXPay

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap

class PayClient private constructor(private val payType: PayType?,
                                    private val openid: String?,
                                    private val platform: String?,
                                    private val packageName: String?,
                                    private val price_id: String?,
                                    private val project_id: String?,
                                    private val subject: String?) {

    /**
     * Selects both the RetrofitHelper request and the strategy singleton that a payment uses.
     */
    enum class PayType {
        ALi, WE_CHAT
    }

    /**
     * Passes isOnceOff through to signByWx so the request matches the key pay chose; with a null
     * callback, an error is dropped silently.
     */
    private fun payByWx(activity: Activity, queryMap: Map<String, String>, isOnceOff: Boolean, payCallback: IPayCallback?) {
        RetrofitHelper.signByWx(queryMap, isOnceOff)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            EasyPay.pay(WXPay.instance, activity, it, payCallback)
                        },
                        {
                            payCallback?.onFailed(-1, it.toString())
                        }
                )
    }


    /**
     * Same flow as payByWx, but through wxBuyOnceSign, which takes no isOnceOff; it also logs the
     * error before reporting it.
     */
    private fun payByWxBuyTimes(activity: Activity, queryMap: Map<String, String>, payCallback: IPayCallback?) {
        RetrofitHelper.wxBuyOnceSign(queryMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            EasyPay.pay(WXPay.instance, activity, it, payCallback)
                        },
                        {
                            Log.e("----",it.toString())
                            payCallback?.onFailed(-1, it.toString())
                        }
                )
    }


    /**
     * Alipay twin of payByWx: it calls signByAli with isOnceOff, then uses AliPay.instance on
     * success.
     */
    private fun payByALi(activity: Activity, queryMap: Map<String, String>, isOnceOff: Boolean, payCallback: IPayCallback?) {
        RetrofitHelper.signByAli(queryMap, isOnceOff)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            EasyPay.pay(AliPay.instance, activity, it, payCallback)
                        },
                        {
                            payCallback?.onFailed(-1, it.toString())
                        }
                )
    }


    /**
     * Alipay twin of payByWxBuyTimes, including the error log.
     */
    private fun payByAliBuyTimes(activity: Activity, queryMap: Map<String, String>, payCallback: IPayCallback?) {
        RetrofitHelper.aliBuyOnceSign(queryMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            EasyPay.pay(AliPay.instance, activity, it, payCallback)
                        },
                        {
                            Log.e("----",it.toString())
                            payCallback?.onFailed(-1, it.toString())
                        }
                )
    }


    /**
     * Each setter stores one value and returns this for chaining; nothing is checked until build.
     */
    class Builder {
        private var payType: PayType? = null
        private var openid: String? = null
        private var platform: String? = null
        private var packageName: String? = null
        private var price_id: String? = null
        private var project_id: String? = null
        private var subject: String? = null

        fun payType(payType: PayType): Builder {
            this.payType = payType
            return this
        }

        fun openId(openid: String): Builder {
            this.openid = openid
            return this
        }

        fun platform(platform: String): Builder {
            this.platform = platform
            return this
        }

        fun packageName(packageName: String): Builder {
            this.packageName = packageName
            return this
        }

        fun priceId(priceId: String): Builder {
            this.price_id = priceId
            return this
        }

        fun projectId(projectId: String): Builder {
            this.project_id = projectId
            return this
        }

        fun subject(subject: String): Builder {
            this.subject = subject
            return this
        }


        fun build(): PayClient {
            if (null == this.payType) {
                throw IllegalStateException("payType must not be null")
            }
            if (null == this.openid) {
                throw IllegalStateException("openid must not be null")
            }
            if (null == this.platform) {
                throw IllegalStateException("platform must not be null")
            }
            if (null == this.packageName) {
                throw IllegalStateException("packageName must not be null")
            }
            // Only one of the two ids is required. Yet pay with isOnceOff true and payBuyTimes
            // read project_id, while pay with isOnceOff false reads price_id, so an unset id is
            // sent as an empty string.
            if (null == this.price_id && null == this.project_id) {
                throw IllegalStateException("price_id or project_id must init one")
            }
            if (null == subject) {
                throw IllegalStateException("subject must not be null")
            }
            // The private constructor is reached only here, so payType, openid, platform,
            // packageName and subject are never null in a built client, and the ?: fallbacks below
            // never apply to them.
            return PayClient(this.payType, this.openid, this.platform, this.packageName, this.price_id, this.project_id, this.subject)
        }
    }


    /**
     * A two-step purchase: the price lookup must succeed before any sign request is made, and the
     * builder's price_id is not used.
     */
    fun payBuyTimes(activity: Activity,
                    payCallback: IPayCallback?) {
        // An unset project_id is sent to the lookup as an empty string.
        BuyOnceHelper.getPrice(project_id ?: "", packageName
                ?: "", object : OnGetPriceCallback {
            override fun onGetPriceSuccess(price: BuyOncePriceBean) {
                val queryMap: MutableMap<String, String> = HashMap()
                queryMap["price_id"] = price.id
                queryMap["subject"] = subject ?: ""
                queryMap["package"] = packageName ?: ""
                queryMap["openid"] = openid ?: ""
                queryMap["platform"] = platform ?: "android"
                // The !! cannot throw, because build rejects a null payType.
                when (payType!!) {
                    PayType.WE_CHAT -> {
                        payByWxBuyTimes(activity, queryMap, payCallback)
                    }
                    PayType.ALi -> {
                        payByAliBuyTimes(activity, queryMap, payCallback)
                    }
                }
            }

            // A failed lookup ends the flow here with code -1 and the lookup's message.
            override fun onGetPriceFailure(error: String) {
                payCallback?.onFailed(-1, error)
            }
        })
    }

    /**
     * isOnceOff chooses both the id key in the map and the flag passed to the sign request.
     */
    fun pay(activity: Activity,
            isOnceOff: Boolean,
            payCallback: IPayCallback?) {
        val queryMap = HashMap<String, String>()
        queryMap.saveOpenid(openid ?: "")
        queryMap.savePlatform(platform ?: "android")
        queryMap.savePackageName(packageName ?: "")
        // For example, isOnceOff true with project_id set puts the project id in the map and
        // leaves the price id out.
        if (isOnceOff) {
            queryMap.savePojectId(project_id ?: "")
        } else {
            queryMap.savePriceId(price_id ?: "")
        }
        queryMap.saveSubject(subject ?: "")
        when (payType!!) {
            PayType.WE_CHAT -> {
                payByWx(activity, queryMap, isOnceOff, payCallback)
            }
            PayType.ALi -> {
                payByALi(activity, queryMap, isOnceOff, payCallback)
            }
        }
    }


}
