/*
 * Starts a paid purchase for one chosen price through PayClient and reports the outcome to the
 * attached view, and separately forwards the price list loaded by PurchaseModel. pay maps the
 * dialog's pay way to a PayClient type, builds a client from the stored openid, package name and
 * app name, and hands it an IPayCallback. On success the callback writes VIP state to preferences,
 * records an analytics event and notifies the view. Every view call goes through the nullable
 * mRootView, so a view that detached mid-payment is skipped rather than crashing.
 */
package com.peltator.user.purchase

import android.util.Log

import com.common.component.base.BaseApplication
import com.common.component.base.BasePresenter
import com.common.component.umeng.UmengEvent
import com.common.component.utils.PreferencesUtil
import com.ralledor.pay.IPayCallback
import com.ralledor.pay.PayClient
import com.ralledor.pay.sign.PriceBean
import com.ralledor.pay.vip.VipInfo
import com.peltator.user.R

class PurchasePresenter : BasePresenter<PurchaseContract.View>(), PurchaseContract.Presenter {

    /**
     * Created on the first loadPrices call and reused afterwards; pay never touches it.
     */
    private val model by lazy {
        PurchaseModel()
    }

    override fun pay(price: PriceBean, payWay: PayWayDialog.PayWay) {
        // Without an attached view the method returns before building a client, so no payment
        // starts and no callback fires.
        val curActivity = mRootView?.getCurActivity() ?: return
        // Used as an expression with no else branch, so every PayWay value needs a branch here or
        // the file stops compiling.
        val payType = when (payWay) {
            PayWayDialog.PayWay.ALI_PAY -> PayClient.PayType.ALi
            PayWayDialog.PayWay.WX_PAY -> PayClient.PayType.WE_CHAT
        }
        PayClient.Builder()
            .openId(PreferencesUtil.getString("openid"))
            .packageName(BaseApplication.getApplication().packageName)
            .payType(payType)
            .platform("android")
            .priceId(price.id)
            .subject(BaseApplication.getApplication().getString(R.string.app_name))
            .build()
            .pay(curActivity, false, object : IPayCallback {
                override fun onSuccess() {
                    // The local VIP flag is written before the view is notified, so a view that
                    // reads preferences in onPaySuccess already sees it.
                    PreferencesUtil.saveValue("vip", true)
                    // The price id is reported as the order id, and isWeChatPay is true only for
                    // WX_PAY.
                    UmengEvent.paySuccess(
                        BaseApplication.getApplication(),
                        uid = PreferencesUtil.getString("openid"),
                        orderid = price.id,
                        amount = price.price,
                        item = price.desc,
                        isWeChatPay = payWay == PayWayDialog.PayWay.WX_PAY
                    )
                    mRootView?.onPaySuccess()
                }

                override fun onFailed(code: Int, message: String) {
                    Log.e("----", "onFailed $code message $message")
                    UmengEvent.startPay(
                        BaseApplication.getApplication(),
                        uid = PreferencesUtil.getString("openid"),
                        orderid = price.id,
                        amount = price.price,
                        item = price.desc,
                        isWeChatPay = payWay == PayWayDialog.PayWay.WX_PAY
                    )
                    // Failure and cancel both end in onPayFailed and differ only in this fixed
                    // message text.
                    mRootView?.onPayFailed("支付失败")
                }

                override fun onCancel() {
                    UmengEvent.startPay(
                        BaseApplication.getApplication(),
                        uid = PreferencesUtil.getString("openid"),
                        orderid = price.id,
                        amount = price.price,
                        item = price.desc,
                        isWeChatPay = payWay == PayWayDialog.PayWay.WX_PAY
                    )
                    mRootView?.onPayFailed("取消支付")
                }

                // A null vipInfo stores nothing and leaves the view unnotified; otherwise the end
                // time is saved under "vip_end" before onGetVipInfoSuccess.
                override fun onSyncVipAfterPay(vipInfo: VipInfo?) {
                    vipInfo?.let {
                        PreferencesUtil.saveValue("vip_end", it.vipEnd)
                        mRootView?.onGetVipInfoSuccess()
                    }
                }

            })
    }

    /**
     * Each call registers a new listener, and results that arrive after the view detaches are
     * dropped.
     */
    override fun loadPrices() {
        model.loadPrices(object : PriceLoadListener {
            override fun onPriceLoadSuccess(prices: List<PriceBean>) {
                mRootView?.onLoadedPricesSuccess(prices)
            }

            override fun onPriceLoadFail(msg: String) {
                mRootView?.onLoadPricesFail(msg)
            }

        })
    }


}
