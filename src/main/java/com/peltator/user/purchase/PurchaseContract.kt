/*
 * Defines the MVP contract between PurchaseActivity and its presenter. The view receives VIP info,
 * payment and price-list results, and the presenter accepts a pay request for a chosen PriceBean
 * and pay way, or a price load.
 */
package com.peltator.user.purchase

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.ralledor.pay.sign.PriceBean

interface PurchaseContract {


    interface View : IBaseView{
        // 获取会员信息成功
        fun onGetVipInfoSuccess()
        // 支付成功
        fun onPaySuccess()
        // 支付失败
        fun onPayFailed(error: String?)
        // 价格表加载成功
        fun onLoadedPricesSuccess(prices: List<PriceBean>)
        // 价格表加载失败
        fun onLoadPricesFail(msg: String)
    }

    interface Presenter : IPresenter<View> {
        // 支付
        fun pay(price: PriceBean, payWay: PayWayDialog.PayWay)

        // 加载价格表
        fun loadPrices()
    }

}
