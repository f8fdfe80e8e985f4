/*
 * Pay-dialog listener that routes each user choice back to the result activity: choosing a pay
 * type calls buyTimes with the WeChat flag, the login prompt opens the purchase screen, and
 * closing does nothing.
 */
package com.peltator.gif.ui.activity

import com.common.component.service.IService
import com.peltator.gif.app.GifApplication
import com.peltator.gif.ui.dialog.RemoveWatermarkPayDialog

class GifResultActivityHandlerRemoveWatermarkClosure1x1(private val activity: GifResultActivity) : RemoveWatermarkPayDialog.OnChoosePayTypeListener {
    override fun onChoosePayType(isWeChatPay: Boolean) {
        activity.buyTimes(isWeChatPay)
    }

    override fun onClosePay() {
    }

    override fun onGuideLogin() {
        activity.gotoPurchaseActivity()
    }

    /**
     * A completed share adds one to the shared removal count, then asks the activity to remove the
     * watermark.
     */
    override fun onRemoveWatermarkByShareComplete() {
        val commonService: IService = GifApplication.getCommonService()
        commonService.removeWatermarkCount = commonService.removeWatermarkCount + 1
        activity.removeWaterMark()
    }

}
