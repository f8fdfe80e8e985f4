/*
 * Wraps the payment backend's HTTP calls as RxJava2 Observables for pricing, signing, order
 * checks, VIP status, server time and buy-once usage. Each public method builds a Retrofit client,
 * creates a service interface, and most switch the request to the io scheduler and unwrap the
 * BaseResult envelope. A code of 0 yields the payload; any other code yields an empty list, a
 * blank info object or zero instead of an error. The signing methods stamp the returned pay info
 * with the order id, query map and flags, and checkOrder reads these back to choose how to query.
 */
package com.ralledor.pay.sign

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.ralledor.pay.BasePayInfo
import com.ralledor.pay.alipay.AlipayInfo
import com.ralledor.pay.buyonce.BuyOncePriceBean
import com.ralledor.pay.vip.VipInfo
import com.ralledor.pay.wxpay.WxPayInfo

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    /**
     * Default base URL for pricing, signing, order, VIP and buy-once calls; only getTimeInfo
     * passes URL_TIME_SERVER.
     */
    private const val URL_VIP_SERVER = "https://vip.paysvc.example"
    private const val URL_TIME_SERVER = "https://time.paysvc.example"

    /**
     * 通用的获取对应Retrofit的方法，只是baseUrl不同
     */
    private fun getRetrofitInstance(baseUrl: String = URL_VIP_SERVER): Retrofit {
        // Each call builds a fresh Retrofit with the RxJava2 adapter, so service methods can
        // return Observable, and the Gson converter for JSON bodies; nothing is cached between
        // calls.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl).build()
        return retrofit
    }

    /**
     * A non-zero code becomes an empty list rather than an error, while transport failures still
     * reach onError.
     */
    fun getPriceList(queryMap: Map<String, String>): Observable<List<PriceBean>> {
        return getRetrofitInstance().create(NormalService::class.java).getPriceList(queryMap)
            .subscribeOn(Schedulers.io())
            .doOnError {}
            .map { result ->
                if (result.code == 0) {
                    result.data
                } else {
                    emptyList()
                }
            }
    }

    fun signByAli(queryMap: Map<String, String>, isOnceOff: Boolean): Observable<AlipayInfo> {
        // The once-off flag only picks which service interface signs; both return the same
        // envelope, so the mapping below is shared.
        val signObservable = if (isOnceOff) {
            getRetrofitInstance().create(OnceOffService::class.java).signByAli(queryMap)
        } else {
            getRetrofitInstance().create(NormalService::class.java).signByAli(queryMap)
        }
        return signObservable
            .subscribeOn(Schedulers.io())
            .doOnError {}
            .map { result ->
                if (result.code == 0) {
                    // On success the signed payload is wrapped in AlipayInfo and tagged with the
                    // order id, the original query map and the once-off flag, which checkOrder
                    // reads later.
                    AlipayInfo(result.data).also {
                        it.oid = result.oid
                        it.signQueryMap = queryMap
                        it.isOnceOff = isOnceOff
                    }
                } else {
                    // Failure emits an AlipayInfo built from an empty string instead of an error.
                    AlipayInfo("")
                }
            }
    }

    fun signByWx(queryMap: Map<String, String>, isOnceOff: Boolean): Observable<WxPayInfo> {
        val signObservable = if (isOnceOff) {
            getRetrofitInstance().create(OnceOffService::class.java).signByWx(queryMap)
        } else {
            getRetrofitInstance().create(NormalService::class.java).signByWx(queryMap)
        }
        return signObservable.subscribeOn(Schedulers.io())
            .doOnError {}
            .map { result ->
                if (result.code == 0) {
                    // Unlike the Alipay path, the WxPayInfo parsed from the response is itself
                    // annotated in place with the same order fields.
                    result.data.also {
                        it.oid = result.oid
                        it.signQueryMap = queryMap
                        it.isOnceOff = isOnceOff
                    }
                } else {
                    WxPayInfo()
                }
            }
    }

    /**
     * Once-off payments are looked up by resending the original sign query map, others by order
     * id; for example, an info from signByWx with isOnceOff false queries by its oid. The envelope
     * is returned unmapped and without subscribeOn, so it runs on the subscriber's thread.
     */
    fun checkOrder(payInfo: BasePayInfo): Observable<BaseResult<OrderInfo>> {
        val service = getRetrofitInstance().create(OrderService::class.java)
        return if (payInfo.isOnceOff)
            service.checkOrder(payInfo.signQueryMap)
        else
            service.checkOrder(payInfo.oid)
    }

    /**
     * Returns the raw VIP envelope with no code check or scheduler switch; priceId defaults to an
     * empty string.
     */
    fun getVipInfo(
        openid: String,
        packageName: String,
        platform: String,
        priceId: String = ""
    ): Observable<BaseResult<VipInfo>> {
        return getRetrofitInstance().create(VipService::class.java)
            .getVipInfo(openid, packageName, platform, priceId)
    }

    fun logout(
        openid: String,
        packageName: String,
        platform: String
    ): Observable<BaseResult<Any>> {
        // Posts the logout and passes the envelope through untouched.
        return getRetrofitInstance().create(VipService::class.java)
            .logout(openid, packageName, platform)
    }

    fun getTimeInfo(): Observable<TimeInfo> {
        // Uses the separate time server; a non-zero code yields TimeInfo(0, ""), so a unixTime of
        // 0 marks failure.
        return getRetrofitInstance(URL_TIME_SERVER).create(TimeService::class.java)
            .getServerTime()
            .subscribeOn(Schedulers.io())
            .map { result ->
                if (result.code == 0) {
                    result.data
                } else {
                    TimeInfo(0, "")
                }
            }
    }

    // 以下是货币化相关接口
    fun getBuyOnceCount(openid: String, packageName: String, payTypeName: String): Observable<Int> {
        // LinkedHashMap keeps the parameters in insertion order; platform is fixed to android.
        val map = LinkedHashMap<String, String>().apply {
            put("openid", openid)
            put("package", packageName)
            put("platform", "android")
            put("type", payTypeName)
        }
        return getRetrofitInstance()
            .create(BuyOnceService::class.java)
            .getBuyOnceTimes(map)
            .subscribeOn(Schedulers.io())
            .map { result ->
                if (result.code == 0 && !result.data.numInfo.isNullOrEmpty()) {
                    // The first numInfo entry is the count, e.g. ["3"] gives 3; a non-zero code or
                    // a null or empty list gives 0, and a non-numeric entry makes toInt throw,
                    // which map turns into onError.
                    result.data.numInfo!![0].toInt()
                } else {
                    0
                }
            }
    }

    fun consumeBuyOnceTimes(
        openid: String,
        packageName: String,
        key: String,
        count: Int = 1
    ): Observable<Boolean> {
        // count is sent as its decimal string, so the default consumes one use.
        val map = LinkedHashMap<String, String>().apply {
            put("openid", openid)
            put("package", packageName)
            put("platform", "android")
            put("key", key)
            put("count", count.toString())
        }
        return getRetrofitInstance()
            .create(BuyOnceService::class.java)
            .consumeBuyOnceTimes(map)
            .subscribeOn(Schedulers.io())
            .map { result ->
                // result.code == 0 为成功
                result.code == 0
            }
    }

    /**
     * A non-zero code yields an empty price list.
     */
    fun loadBuyOncePrices(map: Map<String, String>): Observable<List<BuyOncePriceBean>> {
        return getRetrofitInstance().create(BuyOnceService::class.java)
            .loadBuyOncePrices(map).subscribeOn(Schedulers.io())
            .map { result -> if (result.code == 0) result.data else emptyList() }
    }

    fun wxBuyOnceSign(queryMap: Map<String, String>): Observable<WxPayInfo> {
        return getRetrofitInstance().create(BuyOnceService::class.java)
            .wxBuyOnceSign(queryMap).subscribeOn(Schedulers.io())
            .map { result ->
                when (result.code) {
                    // WeChat buy-once signing tags the info with the order id and isBuyTimes, but
                    // sets neither signQueryMap nor isOnceOff.
                    0 -> result.data.also {
                        it.oid = result.oid
                        it.isBuyTimes = true
                    }
                    else -> WxPayInfo()
                }
            }
    }

    /**
     * 空的返回值是AlipayInfo
     */
    fun aliBuyOnceSign(queryMap: Map<String, String>): Observable<AlipayInfo> {
        return getRetrofitInstance().create(BuyOnceService::class.java)
            .aliBuyOnceSign(queryMap).subscribeOn(Schedulers.io())
            .map { result ->
                when (result.code) {
                    // Like signByAli, but flags isBuyTimes instead of isOnceOff, still keeping the
                    // query map.
                    0 -> AlipayInfo(result.data).also {
                        it.oid = result.oid
                        it.signQueryMap = queryMap
                        it.isBuyTimes = true
                    }
                    else -> AlipayInfo("")
                }
            }
    }
}
