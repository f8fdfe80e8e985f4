/*
 * Receives WeChat SDK callbacks for both login and sharing. onCreate passes the launching intent
 * to whichever API object LoginModel or ShareUtils currently holds, then clears each so it is used
 * only once. onResp forwards only SendAuth responses to LoginModel.
 */
package com.peltator.gif.wxapi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.peltator.user.login.LoginModel
import com.peltator.user.share.ShareUtils

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginModel.wxAPi?.handleIntent(this.intent, this)
        LoginModel.wxAPi = null

        ShareUtils.shareWxApi?.handleIntent(this.intent, this)
        ShareUtils.shareWxApi = null
    }

    override fun onResp(baseResp: BaseResp) {
        Log.e("------", "onResp ${baseResp.transaction} ${baseResp.type}")
        if (baseResp is SendAuth.Resp) {
            LoginModel.onWxResp(baseResp)
        }
        // Finishes for every response type, not just auth, so this screen closes once the SDK
        // reports back.
        finish()
    }

    override fun onReq(baseReq: BaseReq) {
    }
}
