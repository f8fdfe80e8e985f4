/*
 * Runs a WeChat purchase against local servers: a logged-in user who is not VIP opens
 * PurchaseActivity, picks the second of three prices and pays with WeChat Pay. The request sent to
 * WeChat's pay entry is decoded back into a PayReq and checked. A successful PayResp for the same
 * prepayId is then delivered to WXPayEntryActivity through the SDK's MMessageActV2, as WeChat
 * would send it. Since no order check confirms the payment, the user must still not be VIP after
 * ten seconds of looper time.
 */
package com.peltator.user.purchase

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.app.GifApplication
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.clickRow
import com.peltator.gif.WECHAT_PAY_ENTRY
import com.peltator.gif.installWeChat
import com.peltator.gif.waitFor
import com.peltator.gif.wxapi.WXPayEntryActivity
import com.peltator.user.R
import com.peltator.user.Constants
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    /** PreferencesUtil keeps the first Application's prefs: no user or fps left over between tests */
    @Before @After
    fun freshPrefs() = PreferencesUtil.clear()

    @Test
    fun aPurchaseThatWeChatReportsPaidButNoServerConfirmsEndsUnpaid() {
        // Saved before the activity is built, so the screen starts out logged in.
        PreferencesUtil.saveValue("openid", "oid-1") // logged in, not VIP
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        installWeChat(screen)
        assertEquals("非会员", screen.findViewById<TextView>(R.id.tv_user_label).text.toString())
        // the price list comes from the VIP server's replacement; the yearly one is chosen
        val prices = screen.findViewById<RecyclerView>(R.id.rv_price)
        // The price list is waited on until it holds exactly three rows, so the row index used
        // next is valid.
        waitFor("the prices load", 20) { (prices.adapter as PriceAdapter).data.size == 3 }
        // Row index 1 is the second price; the pay dialog must then show its amount.
        clickRow(prices, 1)
        screen.findViewById<TextView>(R.id.tv_pay).performClick()
        // The cast fails if the pay button showed any dialog other than PayWayDialog.
        val payWay = ShadowDialog.getLatestDialog() as PayWayDialog
        assertEquals("68元", payWay.amountTv.text.toString())
        // WeChat Pay is expected as the preselected way, since the test clicks pay without
        // choosing one.
        assertEquals(PayWayDialog.PayWay.WX_PAY, payWay.payWay)
        payWay.findViewById<TextView>(R.id.pay_btn).performClick()

        // the signed order goes out to WeChat's pay entry through the SDK
        var sent: Intent? = null
        // nextStartedActivity removes each intent it returns, so the first non-null one is kept in
        // sent instead of being read a second time.
        waitFor("the pay request to WeChat", 20) { shadowOf(screen).nextStartedActivity?.also { sent = it } != null }
        assertEquals("com.tencent.mm/$WECHAT_PAY_ENTRY", sent!!.component!!.flattenToString())
        // fromBundle restores the request's fields from the intent extras; checkArgs is the SDK's
        // own check that they are complete.
        val req = PayReq().apply { fromBundle(sent!!.extras) }
        assertEquals(Constants.WX_APP_ID, req.appId)
        assertTrue(req.checkArgs())

        // WeChat's "paid" result reaches wxapi.WXPayEntryActivity through the SDK; the pay server's order check
        // never confirms it
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = req.prepayId }
        // send starts an activity at the named package and class with the bundle; under
        // Robolectric that start is only recorded, and it is read on the next line.
        MMessageActV2.send(screen, MMessageActV2.Args().apply {
            targetPkgName = screen.packageName; targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
            content = "weixin://pay"
        })
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, result.component!!.className)
        // Only create() is run: the entry activity is expected to handle the result and finish
        // during creation.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, result).create().get()
        assertTrue(entry.isFinishing)
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS) // the order checks: never paid
        assertFalse(GifApplication.commonService.isVip)
    }
}
