package com.peltator.user.purchase

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.TextView
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.app.GifApplication
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.clickRow
import com.peltator.gif.waitFor
import com.peltator.gif.wxapi.WXPayEntryActivity
import com.peltator.user.R
import com.peltator.user.Constants
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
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
        PreferencesUtil.saveValue("openid", "oid-1") // logged in, not VIP
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // WeChat as a phone has it: signed with WeChat's certificate, its open SDK new enough to pay, its pay entry named
        shadowOf(screen.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(WECHAT_CERT))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply {
                putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT)
                putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY)
            } }
        })
        assertEquals("非会员", screen.findViewById<TextView>(R.id.tv_user_label).text.toString())
        // the price list comes from the VIP server's replacement; the yearly one is chosen
        val prices = screen.findViewById<RecyclerView>(R.id.rv_price)
        waitFor("the prices load", 20) { (prices.adapter as PriceAdapter).data.size == 3 }
        clickRow(prices, 1)
        screen.findViewById<TextView>(R.id.tv_pay).performClick()
        val payWay = ShadowDialog.getLatestDialog() as PayWayDialog
        assertEquals("68元", payWay.amountTv.text.toString())
        assertEquals(PayWayDialog.PayWay.WX_PAY, payWay.payWay)
        payWay.findViewById<TextView>(R.id.pay_btn).performClick()

        // the signed order goes out to WeChat's pay entry through the SDK
        var sent: Intent? = null
        waitFor("the pay request to WeChat", 20) { shadowOf(screen).nextStartedActivity?.also { sent = it } != null }
        assertEquals("com.tencent.mm/$WECHAT_PAY_ENTRY", sent!!.component!!.flattenToString())
        val req = PayReq().apply { fromBundle(sent!!.extras) }
        assertEquals(Constants.WX_APP_ID, req.appId)
        assertTrue(req.checkArgs())

        // WeChat's "paid" result reaches wxapi.WXPayEntryActivity through the SDK; the pay server's order check
        // never confirms it
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; prepayId = req.prepayId }
        MMessageActV2.send(screen, MMessageActV2.Args().apply {
            targetPkgName = screen.packageName; targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
            content = "weixin://pay"
        })
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, result.component!!.className)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, result).create().get()
        assertTrue(entry.isFinishing)
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS) // the order checks: never paid
        assertFalse(GifApplication.commonService.isVip)
    }
}

private const val WECHAT_PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"
/** WeChat's signing certificate (X.509, DER in hex), which the open SDK checks before it talks to WeChat */
private const val WECHAT_CERT =
    "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603550406130238363112301006035504" +
    "0813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f" +
    "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052" +
    "6573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d313130313139" +
    "3134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e67" +
    "3111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e29" +
    "20436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420" +
    "446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d00" +
    "30818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56" +
    "be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40c" +
    "b7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c3771" +
    "09a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a1" +
    "9dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
