/*
 * Deletes the account on the membership server after the user confirms, then clears the local
 * login data. The openid comes from the launch intent. launch adds FLAG_ACTIVITY_NEW_TASK when it
 * is started from a non-activity context, which Android requires in that case.
 */
package com.peltator.user.login

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.common.component.base.BaseActivity
import com.common.component.base.BaseApplication
import com.common.component.utils.AntiShake
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.peltator.user.Constants
import com.peltator.user.R
import com.ralledor.pay.sign.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 注销账号：确认后由会员服务器删除该 openid，成功后清除本地登录信息
 */
class UserLogoutActivity : BaseActivity() {

    /**
     * A missing extra becomes an empty string, which unRegister treats as not logged in.
     */
    private val openId by lazy { intent.getStringExtra(Constants.KEY_OPENID).orEmpty() }

    override fun layoutId(): Int = R.layout.activity_user_logout

    override fun initView() {
        fv<TextView>(R.id.tv_logout_account).text = getString(R.string.text_logout_account, openId)
    }

    override fun initData() {
    }

    override fun initListener() {
        fv<ImageView>(R.id.iv_logout_back).setOnClickListener { finish() }
        fv<TextView>(R.id.tv_logout_confirm).setOnClickListener {
            if (!AntiShake.check(it.id)) {
                unRegister()
            }
        }
    }

    private fun unRegister() {
        if (openId.isEmpty()) {
            ToastUtils.showShort(this, getString(R.string.text_logout_not_login))
            return
        }
        // The request runs on the IO scheduler, and its result is handled on the main thread,
        // where the toasts and finish calls must happen.
        RetrofitHelper.logout(openId, BaseApplication.getApplication().packageName, "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only code 0 counts as success. Otherwise the server's message is shown, or the
                // generic failure text when that message is empty, and the local data is kept.
                if (it.code == 0) {
                    clearUser()
                    ToastUtils.showShort(this, getString(R.string.text_logout_success))
                    finish()
                } else {
                    ToastUtils.showShort(this, it.msg.ifEmpty { getString(R.string.text_logout_fail) })
                }
            }, {
                ToastUtils.showShort(this, getString(R.string.text_logout_fail))
            })
    }

    private fun clearUser() {
        // Removes every stored login and membership value, including the nickname, avatar and
        // credential keys that LoginPresenter saves.
        listOf(
            Constants.KEY_OPENID, Constants.KEY_VIP, Constants.KEY_VIP_END, "nickname", "avatar_url",
            "platform", "access_token", "expires"
        ).forEach { PreferencesUtil.remove(it) }
        // The shared watermark removal count is zeroed as well.
        BaseApplication.commonService.removeWatermarkCount = 0
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, openid: String) {
            val intent = Intent(context, UserLogoutActivity::class.java)
            intent.putExtra(Constants.KEY_OPENID, openid)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
