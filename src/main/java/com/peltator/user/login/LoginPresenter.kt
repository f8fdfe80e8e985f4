/*
 * Drives login through WeChat or QQ authorization. Each success saves the credentials, tells the
 * view, and syncs membership with the server through loginToWeb. It then fetches the nickname and
 * avatar, which saveUserInfo stores in preferences. WeChat results arrive through a listener
 * registered on LoginModel before login starts, while QQ gets a fresh listener for each login.
 * Failures of the user info requests are ignored, so the login still counts as successful. The
 * host's onActivityResult calls are passed on to LoginModel unchanged.
 */
package com.peltator.user.login

import android.content.Context
import android.content.Intent
import com.common.component.base.BasePresenter
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.retrofit.WxInfoResp
import com.peltator.gif.retrofit.WxResp
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * 登录：微信/QQ 授权 -> 保存 openid 与用户信息 -> 同步服务器上的会员信息
 */
class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    /**
     * 微信授权的回调（LoginModel.onWxResp 换到 access_token 后回调 WxResp，openid 已保存）
     */
    private val wxLoginListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // A response of any type other than WxResp is treated as a failed login and routed to
            // onError with code -1.
            val wxResp = response as? WxResp ?: return onError(UiError(-1, "login failed", ""))
            mRootView?.showLoginSuccess()
            loginToWeb()
            LoginModel.getWxUserInfo(wxResp, wxUserInfoListener)
        }

        override fun onError(error: UiError?) {
            mRootView?.showLoginFailed()
        }

        override fun onCancel() {
            mRootView?.showLoginCanceled()
        }
    }

    private val wxUserInfoListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // A response of another type is dropped silently, and nothing is saved.
            val info = response as? WxInfoResp ?: return
            saveUserInfo(info.nickname, info.headimgurl)
        }

        override fun onError(error: UiError?) {
        }

        override fun onCancel() {
        }
    }

    /**
     * QQ 授权的回调：response 是 QQ 返回的 JSON（openid、access_token、expires_in）
     */
    private fun qqLoginListener(ctx: Context) = object : IUiListener {
        override fun onComplete(response: Any?) {
            val json = response as? JSONObject
            // A missing JSON object or field yields an empty string, which the check below turns
            // into a failed login.
            val openId = json?.optString("openid").orEmpty()
            val token = json?.optString("access_token").orEmpty()
            val expires = json?.optString("expires_in").orEmpty()
            // expires may be empty; only openid and token are required.
            if (openId.isEmpty() || token.isEmpty()) {
                mRootView?.showLoginFailed()
                return
            }
            PreferencesUtil.saveValue("platform", "qq")
            PreferencesUtil.saveValue("openid", openId)
            PreferencesUtil.saveValue("access_token", token)
            PreferencesUtil.saveValue("expires", expires)
            LoginModel.initLoginID(openId, token, expires)
            mRootView?.showLoginSuccess()
            loginToWeb()
            LoginModel.getQQUserInfo(ctx, qqUserInfoListener)
        }

        override fun onError(error: UiError?) {
            mRootView?.showLoginFailed()
        }

        override fun onCancel() {
            mRootView?.showLoginCanceled()
        }
    }

    private val qqUserInfoListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val json = response as? JSONObject ?: return
            // figureurl_qq_2 is preferred, with a fallback to figureurl_qq_1 when it is empty or
            // absent.
            val avatar = json.optString("figureurl_qq_2").ifEmpty { json.optString("figureurl_qq_1") }
            saveUserInfo(json.optString("nickname"), avatar)
        }

        override fun onError(error: UiError?) {
        }

        override fun onCancel() {
        }
    }

    private fun saveUserInfo(nickname: String, avatarUrl: String) {
        PreferencesUtil.saveValue("nickname", nickname)
        PreferencesUtil.saveValue("avatar_url", avatarUrl)
        mRootView?.onGetUserInfoSuccess()
    }

    override fun loginWithWX(ctx: Context?) {
        ctx ?: return
        // Registered before login starts, so the authorization result has a listener waiting.
        LoginModel.setListener(wxLoginListener)
        LoginModel.loginWithWX(ctx)
    }

    override fun loginWithQQ(ctx: Context?) {
        ctx ?: return
        // The application context is captured instead of ctx, so the listener does not hold on to
        // the activity.
        LoginModel.loginWithQQ(ctx, qqLoginListener(ctx.applicationContext))
    }

    /**
     * 已登录：向会员服务器同步会员信息
     */
    override fun loginToWeb() {
        LoginModel.loginOnWeb(object : LoginModel.LoginOnWebListener {
            override fun onSuccess() {
                mRootView?.onLoginWebSuccess()
            }

            override fun onFailed() {
                mRootView?.onLoginWebFailure()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LoginModel.onActivityResult(requestCode, resultCode, data)
    }
}
