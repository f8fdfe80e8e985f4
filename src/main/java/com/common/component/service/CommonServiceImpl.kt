/*
 * Implements the app-wide service interface by handing each call to the login, payment, sharing
 * and start-up modules it imports. User state is read fresh from PreferencesUtil on each access,
 * and being logged in means only that the stored open id is not empty. The credit and purchase
 * calls send that open id and the app's package name to the pay server. Their results are moved to
 * the main thread before callbacks run, and several failure paths only log. The ad and attribution
 * methods load nothing, and the reward callback is never called.
 */
package com.common.component.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.component.base.BaseApplication
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.ui.dialog.GoodMarkDialog
import com.peltator.user.Constants
import com.peltator.user.login.ExitLoginDialog
import com.peltator.user.login.FeedbackActivity
import com.peltator.user.login.LoginInnerLogicDialog
import com.peltator.user.login.LoginModel
import com.peltator.user.login.ProtocolActivity
import com.peltator.user.login.UserLogoutActivity
import com.peltator.user.purchase.PurchaseActivity
import com.peltator.user.share.ShareUtils
import com.peltator.user.share.ULinkHelper
import com.quarivik.commons.type.agreement.AgreementInterface
import com.quarivik.commons.type.start.StartManager
import com.quarivik.dict.ConfigMapLoader
import com.quarivik.dict.SharedPrefUtils
import com.ralledor.pay.IPayCallback
import com.ralledor.pay.PayClient
import com.ralledor.pay.buyonce.BuyOnceHelper
import com.ralledor.pay.buyonce.BuyOncePriceBean
import com.ralledor.pay.buyonce.OnGetPriceCallback
import com.ralledor.pay.sign.RetrofitHelper
import com.ralledor.pay.vip.VipInfo
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The app's IService: login (WeChat/QQ), VIP state, purchase, buy-once watermark credits, link sharing,
 * the privacy pop and the protocol/feedback pages, each handed to the module that does it
 * (com.peltator.user, com.ralledor.pay, com.quarivik.commons). GifApplication creates it in onCreate.
 *
 * There is no ad SDK (nor Adjust) in this build: the ad methods are a plain stand-in where no ad ever
 * loads and a reward ad grants nothing.
 */
class CommonServiceImpl : IService {

    /**
     * Read from the running application on each access; it names this app to the pay server in the
     * credit and purchase calls.
     */
    private val packageName: String get() = BaseApplication.getApplication().packageName

    /** buy-once watermark credits, as the pay server last reported them */
    override var removeWatermarkCount: Int = 0

    // ---------------------------------------------------------------- user

    override val userName: String get() = PreferencesUtil.getString("nickname")

    override val avatar: String get() = PreferencesUtil.getString("avatar_url")

    override val openId: String get() = PreferencesUtil.getString(Constants.KEY_OPENID)

    override fun getVipEnd(): String = PreferencesUtil.getString(Constants.KEY_VIP_END)

    override val isVip: Boolean get() = PreferencesUtil.getBoolean(Constants.KEY_VIP, false)

    /**
     * Every login-gated method below depends on this check: an empty open id means logged out.
     */
    override val isLogin: Boolean get() = openId.isNotEmpty()

    override fun login(fragmentManager: FragmentManager, onLoginSuccess: (() -> Unit)?) {
        // The login dialog comes up from the bottom with half dim and is added while allowing
        // state loss; the lambda it gets calls onLoginSuccess, which may be null.
        LoginInnerLogicDialog { onLoginSuccess?.invoke() }
            .setShowBottom(true)
            .setDimAmout(0.5f)
            .showAllowingStateLoss(fragmentManager)
    }

    /**
     * Runs the action at once when the user is logged in; otherwise it opens the login dialog and
     * passes the action on as its success callback.
     */
    override fun checkLogin(fragmentManager: FragmentManager, onLoginSuccess: () -> Unit) {
        if (isLogin) {
            onLoginSuccess()
        } else {
            login(fragmentManager, onLoginSuccess)
        }
    }

    /** syncs the logged-in user's VIP state from the VIP server */
    override fun updateLoginStatus(onUpdateSuccess: (() -> Unit)?) {
        // No request is made for a logged-out user, and the callback is not called then.
        if (!isLogin) {
            return
        }
        LoginModel.loginOnWeb(object : LoginModel.LoginOnWebListener {
            override fun onSuccess() {
                onUpdateSuccess?.invoke()
            }

            // A failed sync is ignored: onUpdateSuccess is not called and nothing is logged.
            override fun onFailed() {
            }
        })
    }

    override fun logout(context: Context, onLogout: (() -> Unit?)?) {
        val dialog = ExitLoginDialog(context)
        // onLogout runs on every dismissal of the exit dialog, whether or not the user confirmed
        // the logout.
        dialog.setOnDismissListener { onLogout?.invoke() }
        dialog.show()
    }

    override fun unRegister(context: Context) {
        // Hands the current open id to the account-removal page.
        UserLogoutActivity.launch(context, openId)
    }

    override fun qqLoginOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LoginModel.onActivityResult(requestCode, resultCode, data)
    }

    // ---------------------------------------------------------------- pages

    override fun launchProtocol(context: Context, title: String, isPrivacy: Boolean) {
        val intent = Intent(context, ProtocolActivity::class.java)
        intent.putExtra(Constants.KEY_TITLE, title)
        // The extra is one of two constants and selects which policy text the protocol page shows.
        intent.putExtra(Constants.KEY_POLICY, if (isPrivacy) Constants.PRIVACY_POLICY else Constants.USER_POLICY)
        start(context, intent)
    }

    override fun openFeedback(context: Context) {
        start(context, Intent(context, FeedbackActivity::class.java))
    }

    override fun launchPurchase(context: Any?, forResult: Boolean, requestCode: Int) {
        // The order of the branches matters, because an Activity is also a Context and must be
        // matched before the plain Context case. A Fragment only lends its context to the intent
        // and is itself the starter, so a result comes back to the fragment. An adapter is
        // resolved through its context.
        when (context) {
            is Fragment -> {
                val intent = Intent(context.requireContext(), PurchaseActivity::class.java)
                if (forResult) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
            }
            is Activity -> {
                val intent = Intent(context, PurchaseActivity::class.java)
                if (forResult) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
            }
            is BaseQuickAdapter<*, *> -> launchPurchase(context.context, forResult, requestCode)
            is Context -> start(context, Intent(context, PurchaseActivity::class.java))
            else -> {
                // Anything else, including null, opens the page from the application context,
                // without a result.
                val app = BaseApplication.getApplication()
                start(app, Intent(app, PurchaseActivity::class.java))
            }
        }
    }

    private fun start(context: Context, intent: Intent) {
        // Android requires the new-task flag when an activity is started from a context that is
        // not an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** the privacy agreement at the start; callback once it is agreed (and the config is loaded or not) */
    override fun showPrivacyPop(context: Context, channel: String, callback: () -> Unit) {
        // The callback runs on confirm whatever isSuccess says.
        StartManager.getInstance().startApp(context, object : AgreementInterface.AgreementCallback {
            override fun onConfirm(isSuccess: Boolean) {
                callback()
            }
        })
    }

    /**
     * The good-mark (praise) pop, shown once ever (GoodMarkDialog keeps that): on a save, or from the
     * home screen on a later start (not on the very first start, right after the privacy pop).
     */
    override fun showPraisePop(activity: Activity, fullScreen: Boolean) {
        // Only a FragmentActivity can host the dialog; for any other activity nothing is shown.
        val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
        // The first full-screen call only sets the flag and returns, so the home screen skips the
        // pop on that start. For example, on the first launch the flag is false, so it is set to
        // true and nothing shows; on the next launch the flag is true and the dialog shows. Calls
        // that are not full-screen always reach the dialog.
        if (fullScreen && !PreferencesUtil.getBoolean(KEY_HOME_STARTED, false)) {
            PreferencesUtil.saveValue(KEY_HOME_STARTED, true)
            return
        }
        GoodMarkDialog.show(fragmentManager)
    }

    // ---------------------------------------------------------------- sharing

    override fun shareUrl(receiverName: String, url: String, bmp: Bitmap) {
        ShareUtils.shareUrl(receiverName, url, bmp)
    }

    override fun shareGiveMemberLink(bmp: Bitmap) {
        ShareUtils.shareGiveMemberLink(bmp)
    }

    override fun onUlink(context: Context, onGetInstallParam: (String) -> Unit) {
        // A new helper is made for each call.
        ULinkHelper().getInstallParams(context, onGetInstallParam)
    }

    // ---------------------------------------------------------------- buy-once watermark credits

    override fun getBuyOnceCount(onSuccess: (count: Int) -> Unit, onFailure: (e: String) -> Unit) {
        // A logged-out user gets an immediate failure with a fixed message, and no request is
        // made.
        if (!isLogin) {
            onFailure("未登录")
            return
        }
        // Asks the pay server for this app's remaining buy-once count and observes the result on
        // the main thread; an error with no message falls back to BuyOnceHelper's price-error
        // text.
        RetrofitHelper.getBuyOnceCount(openId, packageName, Constants.BUY_ONCE_PAY_ITEM)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onFailure(it.message ?: BuyOnceHelper.ERROR_GET_PRICE) })
    }

    override fun getBuyTimesPrice(onGetPrice: (price: String) -> Unit) {
        BuyOnceHelper.getPrice(Constants.BUY_ONCE_PAY_ITEM, packageName, object : OnGetPriceCallback {
            override fun onGetPriceSuccess(price: BuyOncePriceBean) {
                onGetPrice(price.price)
            }

            // A failed price lookup only logs, and onGetPrice is not called.
            override fun onGetPriceFailure(error: String) {
                Log.e(TAG, "getBuyTimesPrice: $error")
            }
        })
    }

    override fun buyTimes(activity: Activity, isWechatPay: Boolean, buySuccess: (() -> Unit)?) {
        // Builds a one-off payment for the buy-once item, using WE_CHAT when isWechatPay is true
        // and ALi otherwise, with the app name as the subject.
        PayClient.Builder()
            .openId(openId)
            .packageName(packageName)
            .payType(if (isWechatPay) PayClient.PayType.WE_CHAT else PayClient.PayType.ALi)
            .platform("android")
            .projectId(Constants.BUY_ONCE_PAY_ITEM)
            .subject(activity.getString(com.peltator.user.R.string.app_name))
            .build()
            .payBuyTimes(activity, object : IPayCallback {
                override fun onSuccess() {
                    buySuccess?.invoke()
                }

                // Failure and cancel only log or do nothing, so buySuccess runs only on success,
                // and VIP info after the payment is ignored.
                override fun onFailed(code: Int, message: String) {
                    Log.e(TAG, "buyTimes failed $code $message")
                }

                override fun onCancel() {
                }

                override fun onSyncVipAfterPay(vipInfo: VipInfo?) {
                }
            })
    }

    override fun consumeUseCount(onSuccess: () -> Unit) {
        // Logged-out users consume nothing, and onSuccess is not called.
        if (!isLogin) {
            return
        }
        // onSuccess runs only when the server reports that a credit was actually consumed; errors
        // are logged.
        RetrofitHelper.consumeBuyOnceTimes(openId, packageName, Constants.BUY_ONCE_PAY_ITEM)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ consumed -> if (consumed) onSuccess() }, { Log.e(TAG, "consumeUseCount: ${it.message}") })
    }

    // ---------------------------------------------------------------- online config (kv)

    override fun getKvData() {
        // Starts the config request and only logs whether it succeeded.
        ConfigMapLoader.getInstance().request(object : ConfigMapLoader.RequestListener {
            override fun hasConfig(hasSuccess: Boolean) {
                Log.i(TAG, "kv config loaded: $hasSuccess")
            }
        })
    }

    /** loads the online config, then hands its values (kept by ConfigMapLoader in SharedPrefUtils) */
    override fun getKvDataAsync(onSuccess: ((Map<String, String>) -> Unit)?) {
        ConfigMapLoader.getInstance().request(object : ConfigMapLoader.RequestListener {
            override fun hasConfig(hasSuccess: Boolean) {
                // When the request fails the callback is never called, so a caller waiting on it
                // gets nothing.
                if (hasSuccess) {
                    // KvMap reads SharedPrefUtils at each lookup and copies nothing, so callers
                    // see whatever is stored at the moment they ask.
                    onSuccess?.invoke(KvMap)
                }
            }
        })
    }

    /** read-only view of the loaded config values by key */
    private object KvMap : AbstractMap<String, String>() {
        /**
         * The entry set is empty, so iteration, size and isEmpty see no values; only get and
         * containsKey look values up by key.
         */
        override val entries: Set<Map.Entry<String, String>> get() = emptySet()
        /**
         * Any stored value is turned into text with toString; a missing key gives null.
         */
        override fun get(key: String): String? = SharedPrefUtils.get(key)?.toString()
        override fun containsKey(key: String): Boolean = SharedPrefUtils.get(key) != null
    }

    // ---------------------------------------------------------------- ads (no ad SDK: a plain stand-in)

    override fun initAdjustSdk() {
        Log.i(TAG, "no attribution SDK in this build")
    }

    override fun initAppLovinAdSdk(context: Context, onInitSuccess: (() -> Unit)?) {
        // Reports success at once, since there is no SDK to initialise.
        onInitSuccess?.invoke()
    }

    override fun initOnMain(context: Context) {
    }

    override fun loadAd(activity: Activity, adType: Int) {
        Log.i(TAG, "loadAd($adType): no ad SDK, no ad loads")
    }

    /**
     * Does nothing, so no interstitial ever appears whatever the interval.
     */
    override fun showInterstitialAd(activity: Activity, interval: Int) {
    }

    /** no reward ad can be shown, so nothing is granted: onAdClose (the reward) is not called */
    override fun showRewardAd(activity: Activity, onAdClose: (() -> Unit)?) {
        Log.i(TAG, "showRewardAd: no ad SDK, no reward")
    }

    companion object {
        private const val TAG = "CommonService"
        /**
         * Preference key recording that the home screen has already had its first full-screen
         * start.
         */
        private const val KEY_HOME_STARTED = "praise_home_started"
    }
}
