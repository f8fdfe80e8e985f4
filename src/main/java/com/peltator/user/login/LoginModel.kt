/*
 * Holds the shared state and calls for third-party login through WeChat and QQ, plus a VIP sync
 * for the saved account. Both logins run in two steps: a login call starts the SDK request, and
 * the result comes back later through onWxResp or onActivityResult, which must be forwarded here
 * from elsewhere. A WeChat result is exchanged over Retrofit for an openid and access token, saved
 * in PreferencesUtil under platform, openid and access_token; checkQQSessionValid reads those keys
 * back for QQ. Since every field lives in one object, a later loginWithQQ or setListener replaces
 * the listener that any pending result is delivered to.
 */
package com.peltator.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.common.component.base.BaseApplication
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.ralledor.pay.vip.IVipSyncCallBack
import com.ralledor.pay.vip.VipInfo
import com.ralledor.pay.vip.VipManager
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.peltator.gif.retrofit.WxResp
import com.peltator.user.Constants
import com.peltator.user.retrofit.ThirdLoginService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LoginModel {
    //微信登陆参数
    var wxAPi: IWXAPI? = null

    //qq登陆参数
    var mTencent: com.tencent.tauth.Tencent? = null
    /**
     * Receives both WeChat and QQ outcomes; loginWithWX never sets it, so a WeChat result goes to
     * the listener stored last by setListener or loginWithQQ, or nowhere when it is null.
     */
    var mLoginListener: IUiListener? = null
    /**
     * Set once a QQ login starts and cleared by the next onActivityResult, so only the first
     * result after a login is forwarded to the Tencent SDK.
     */
    var isOnQQLogin = false

    /**
     * 发起微信请求
     */
    fun loginWithWX(ctx: Context): LoginModel {
        // A new IWXAPI is created and registered on every call using the application context; ctx
        // only supplies the package name sent as the request state.
        wxAPi = WXAPIFactory.createWXAPI(
            BaseApplication.getApplication(),
            Constants.WX_APP_ID, true
        )
        wxAPi?.registerApp(Constants.WX_APP_ID)
        //微信登陆
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks for an authorization code that also allows the profile
        // lookup done in getWxUserInfo.
        req.scope = "snsapi_userinfo"
        req.state = ctx.packageName
        wxAPi?.sendReq(req)
        return this
    }

    /**
     * 发起QQ请求
     */
    fun loginWithQQ(ctx: Context, listener: IUiListener): LoginModel {
        mLoginListener = listener
        // checkQQSessionValid also replaces mTencent with a fresh instance, so it must run before
        // login; a still-valid saved QQ session is logged out to force a new authorisation.
        if (checkQQSessionValid(ctx)) {
            mTencent?.logout(ctx)
        }
        //qq登陆
        mTencent?.login(ctx as Activity, "all", listener)
        // When mTencent is set, ctx must be an Activity because of the cast on the login call
        // above; the flag lets onActivityResult forward the coming result.
        isOnQQLogin = true
        return this
    }

    /**
     * Loads a session obtained elsewhere into the current Tencent instance; does nothing while
     * mTencent is still null.
     */
    fun initLoginID(openId: String, accessToken: String, expire_in: String): LoginModel {
        mTencent?.openId = openId
        mTencent?.setAccessToken(accessToken, expire_in)
        return this
    }

    /**
     * 获取QQ的用户信息
     */
    fun getQQUserInfo(ctx: Context, listener: IUiListener) {
        // Uses the token of the current mTencent, so a session must first be set through login,
        // initLoginID or checkQQSessionValid.
        val qqInfo = UserInfo(ctx, mTencent?.qqToken)
        qqInfo.getUserInfo(listener)
    }

    /**
     * 检查QQ的会话是否有效
     */
    fun checkQQSessionValid(ctx: Context): Boolean {
        mTencent = Tencent.createInstance(
            Constants.QQ_APP_ID,
            ctx.applicationContext
        )
        // Only a saved QQ login is restored; after a WeChat login platform is wx and the new
        // instance starts without any session.
        val platform = PreferencesUtil.getString("platform", "")
        if (TextUtils.equals(platform, "qq")) {
            val openId = PreferencesUtil.getString("openid", "")
            val token = PreferencesUtil.getString("access_token", "")
            val expire_in = PreferencesUtil.getString("expires", "")
            mTencent?.openId = openId
            // The token is applied only when it and the expiry are both non-empty; otherwise only
            // the openid is set.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expire_in)) {
                mTencent?.setAccessToken(token, expire_in)
            }
        }
        // Returns false when no instance was created.
        return mTencent?.isSessionValid ?: false
    }

    fun setListener(listener: IUiListener) {
        mLoginListener = listener
    }

    /**
     * 处理qq回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results arriving while no QQ login is pending are ignored.
        if (isOnQQLogin) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener)
            isOnQQLogin = false
        }
    }

    /**
     * 处理微信回调
     */
    fun onWxResp(baseResp: BaseResp) {
        Log.i("wx login ", "resp")
        // Codes other than OK, user cancel and auth denied fall through without any listener call.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                Log.i("wx login", "success")
                // The cast assumes the response comes from the SendAuth request sent by
                // loginWithWX.
                val authResp = baseResp as SendAuth.Resp
                // Authorization-code exchange: the code from the WeChat app, with the app id and
                // secret, is traded for an openid and access_token.
                val map = linkedMapOf(
                    "appid" to Constants.WX_APP_ID,
                    "secret" to Constants.WX_APP_SECRET,
                    "code" to authResp.code,
                    "grant_type" to "authorization_code",
                )
                // A new Retrofit client is built per response; the request runs on the io
                // scheduler and its result is handled on the main thread.
                Retrofit.Builder().baseUrl("https://api.weixin.qq.com/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(ThirdLoginService::class.java)
                    .loginWithWX(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ resp ->
                        if (resp.openid.isNotEmpty()) {
                            // An empty openid counts as failure; on success platform is marked wx,
                            // so checkQQSessionValid does not restore a QQ session afterwards.
                            PreferencesUtil.saveValue("platform", "wx")
                            PreferencesUtil.saveValue("openid", resp.openid)
                            Log.i("access openid", "success${resp.openid}")
                            val token = resp.access_token
                            PreferencesUtil.saveValue("access_token", token)
                            mLoginListener?.onComplete(resp)
                        } else {
                            // Error code -1 marks a reply without an openid, as opposed to -2 for
                            // a request that failed outright.
                            mLoginListener?.onError(UiError(-1, "login faied", ""))

                        }
                    }, { throwable ->
                        Log.i("access openid", throwable.message ?: "")
                        mLoginListener?.onError(UiError(-2, "request failed", ""))

                    })
            }

            // Both cancel and denial are reported through onCancel, so listeners cannot tell them
            // apart.
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Log.i("wx login", "cancel")
                mLoginListener?.onCancel()

            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Log.i("wx login", "denied")
                mLoginListener?.onCancel()

            }
        }
    }

    /**
     * 获取微信用户信息
     */
    fun getWxUserInfo(wxResp: WxResp, listener: IUiListener) {
        // Built from the openid and access token returned by the earlier code exchange.
        val map = linkedMapOf(
            "access_token" to wxResp.access_token,
            "openid" to wxResp.openid,
            "lang" to "zh_CN"
        )
        Retrofit.Builder().baseUrl("https://api.weixin.qq.com/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ThirdLoginService::class.java).getUserInfo(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp -> listener.onComplete(resp) }, { throwable ->
                listener.onError(
                    UiError(
                        -1,
                        "获取用户信息失败",
                        throwable.message
                    )
                )
            })
    }

    /**
     * 同步已登录账号的会员信息
     */
    fun loginOnWeb(listener: LoginOnWebListener?) {
        // Uses the openid saved by the last successful login; the sync is tagged with the app's
        // package name and the android platform.
        val openid = PreferencesUtil.getString("openid")
        VipManager.syncVipInfoIfLogin(openid, BaseApplication.getApplication().packageName,
            "android",
            object : IVipSyncCallBack {
                override fun onSyncVipAfterLogin(vipInfo: VipInfo?) {
                    // A null VipInfo is treated as an unreachable server, so a toast is shown and
                    // onFailed runs; otherwise vip is stored as true only when the server value is
                    // 1, together with vipEnd.
                    if (vipInfo != null) {
                        PreferencesUtil.saveValue("vip", vipInfo.vip == 1)
                        PreferencesUtil.saveValue("vip_end", vipInfo.vipEnd)
                        listener?.onSuccess()
                    } else {
                        ToastUtils.showShort(BaseApplication.getApplication(), "未连接上服务器,无法同步会员数据")
                        listener?.onFailed()
                    }
                }
            })
    }

    /**
     * Callback for loginOnWeb; each sync result runs exactly one of the two methods.
     */
    interface LoginOnWebListener {
        fun onSuccess()

        fun onFailed()
    }

}
