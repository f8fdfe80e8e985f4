/*
 * Defines the login MVP contract. The presenter starts WeChat or QQ login, posts the result to the
 * web backend, and receives activity results. The view gets callbacks for each outcome.
 */
package com.peltator.user.login

import android.content.Context
import android.content.Intent
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter

interface LoginContract {
    interface Presenter : IPresenter<View> {
        fun loginWithWX(ctx: Context?)
        fun loginWithQQ(ctx: Context?)
        fun loginToWeb()
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface View : IBaseView {
        fun onLoginWebSuccess()
        fun onLoginWebFailure()
        fun onGetUserInfoSuccess()
        fun showLoginSuccess()
        fun showLoginCanceled()
        fun showLoginFailed()
    }
}
