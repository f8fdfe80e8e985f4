/*
 * Receives the VIP status found after login, or null when none could be fetched.
 */
package com.ralledor.pay.vip

interface IVipSyncCallBack {
    fun onSyncVipAfterLogin(vipInfo: VipInfo?)
}
