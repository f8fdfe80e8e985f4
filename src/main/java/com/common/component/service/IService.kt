/*
 * Declares an app-wide service contract covering login, membership, sharing, paid use counts, ads,
 * SDK setup and policy pop-ups. Most results come back through callbacks rather than return
 * values, so callers continue their work inside those lambdas. The @Keep annotation keeps the
 * interface and its members from being stripped or renamed when code is shrunk.
 */
package com.common.component.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager

@Keep
interface IService {

    fun onUlink(context: Context, onGetInstallParam: (String) -> Unit)

    fun checkLogin(fragmentManager: FragmentManager, onLoginSuccess: () -> Unit)

    fun login(fragmentManager: FragmentManager, onLoginSuccess: (() -> Unit)?)

    fun updateLoginStatus(onUpdateSuccess: (() -> Unit)?)

    fun logout(context: Context, onLogout: (() -> Unit?)?)

    val userName: String

    val avatar: String

    val openId: String

    fun getVipEnd(): String

    val isVip: Boolean

    val isLogin: Boolean

    fun shareUrl(receiverName: String, url: String, bmp: Bitmap)

    fun shareGiveMemberLink(bmp: Bitmap)

    fun unRegister(context: Context)

    fun launchProtocol(context: Context, title: String, isPrivacy: Boolean)

    fun openFeedback(context: Context)

    /**
     * This is declared as var, so any caller may write the count as well as read it.
     */
    var removeWatermarkCount: Int

    /**
     * Exactly one of two outcomes is reported: the count on success, or a message string on
     * failure.
     */
    fun getBuyOnceCount(onSuccess: ((count: Int) -> Unit), onFailure: (e: String) -> Unit)

    fun getBuyTimesPrice(onGetPrice: (price: String) -> Unit)

    fun consumeUseCount(onSuccess: () -> Unit)

    fun getKvData()

    fun loadAd(activity: Activity, adType: Int)

    fun initAppLovinAdSdk(context: Context, onInitSuccess: (() -> Unit)?)

    fun showInterstitialAd(activity: Activity, interval: Int)

    fun showRewardAd(activity: Activity, onAdClose: (() -> Unit)?)

    fun initOnMain(context: Context)

    fun showPraisePop(activity: Activity, fullScreen: Boolean)

    fun initAdjustSdk()

    fun getKvDataAsync(onSuccess: ((Map<String, String>) -> Unit)?)

    fun buyTimes(activity: Activity, isWechatPay: Boolean, buySuccess: (() -> Unit)?)

    /**
     * context is typed Any?, so the parameter accepts any object. Overrides inherit the defaults
     * here and cannot restate them, so callers may omit forResult and requestCode.
     */
    fun launchPurchase(
        context: Any?,
        forResult: Boolean = false,
        requestCode: Int = 0,
    )

    /**
     * Takes the same three arguments that an activity result delivers.
     */
    fun qqLoginOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun showPrivacyPop(context: Context, channel: String, callback: () -> Unit)

}
