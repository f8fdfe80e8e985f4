/*
 * Receives payment outcomes: success, failure with code and message, cancellation, and VIP info to
 * sync after paying.
 */
package com.ralledor.pay

import com.ralledor.pay.vip.VipInfo

interface IPayCallback {

    fun onSuccess()

    fun onFailed(code: Int, message: String)

    fun onCancel()

    /**
     * 支付成功后同步VIP信息
     */
    fun onSyncVipAfterPay(vipInfo: VipInfo?)

}
