package com.peltator.user.purchase

import android.os.Bundle
import android.widget.TextView
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.app.GifApplication
import com.peltator.gif.idleUntil
import com.peltator.gif.wxapi.WXPayEntryActivity
import com.peltator.user.R
import com.ralledor.pay.sign.PriceBean
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    /** PreferencesUtil keeps the first Application's prefs: no user or fps left over between tests */
    @Before @After
    fun freshPrefs() = PreferencesUtil.clear()

    @Test
    fun aPurchaseThatWeChatReportsPaidButNoServerConfirmsEndsUnpaid() {
        PreferencesUtil.saveValue("openid", "oid-1") // logged in, not VIP
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        assertEquals("非会员", screen.findViewById<TextView>(R.id.tv_user_label).text.toString())
        // the price list comes from the VIP server: unreachable here, the screen says so
        idleUntil("the prices fail") { ShadowToast.shownToastCount() > 0 }

        // the price list as the server would answer it
        screen.onLoadedPricesSuccess(listOf(PriceBean("p-year", "68", "128", "年度会员", "12个月")))
        screen.findViewById<TextView>(R.id.tv_pay).performClick()
        val payWay = ShadowDialog.getLatestDialog() as PayWayDialog
        assertEquals("68元", payWay.amountTv.text.toString())
        assertEquals(PayWayDialog.PayWay.WX_PAY, payWay.payWay)
        payWay.findViewById<TextView>(R.id.pay_btn).performClick()
        ShadowLooper.idleMainLooper()

        // WeChat's "paid" result reaches wxapi.WXPayEntryActivity through the SDK; only the order check on
        // the pay server could confirm it
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = "prepay-1" }
        MMessageActV2.send(screen, MMessageActV2.Args().apply {
            targetPkgName = screen.packageName; targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
            content = "weixin://pay"
        })
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, result.component!!.className)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, result).create().get()
        assertTrue(entry.isFinishing)
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(GifApplication.commonService.isVip)
    }
}
