/*
 * Receives the payment result that the WeChat SDK delivers to this activity, passes the error code
 * and message of pay responses on to WXPay, and then closes. The API object is reused from WXPay
 * when it has one, and is otherwise created from the app id.
 */
package com.peltator.gif.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.peltator.user.Constants
import com.ralledor.pay.wxpay.WXPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果页：微信把支付结果交给 <包名>.wxapi.WXPayEntryActivity，转给 WXPay.onResp
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val wxApi by lazy {
        WXPay.instance.getWXApi() ?: WXAPIFactory.createWXAPI(applicationContext, Constants.WX_APP_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the intent holds nothing the SDK can handle, the activity has nothing to show and
        // closes at once.
        if (!wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent reflects the latest delivery.
        setIntent(intent)
        if (!wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        Log.e("------", "pay onResp ${baseResp.errCode} ${baseResp.errStr}")
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay.instance.onResp(baseResp.errCode, baseResp.errStr)
        }
        finish()
    }
}
