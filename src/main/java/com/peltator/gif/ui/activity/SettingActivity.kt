/*
 * Shows a settings list in a RecyclerView and turns each tap, by row position, into a call on
 * GifApplication.commonService, a dialog or a clipboard copy. The position numbers in the click
 * handler depend on the order of the strings given to SettingAdapter. Rows 4 and 5 have no branch,
 * so tapping them does nothing. A logout text view appears only in builds that are not
 * GOOGLE_MARKET and only while the user is logged in. Its visibility is checked again once logout
 * finishes.
 */
package com.peltator.gif.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.common.component.base.BaseActivity
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.interfaces.SwitchFpsListener
import com.peltator.gif.ui.adapter.SettingAdapter
import com.peltator.gif.ui.dialog.FpsVideoDialog
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * description：设置
 */
class SettingActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {

        rv_setting.layoutManager = LinearLayoutManager(this)

        // Position n in the click handler means item n of this list, so reordering or inserting a
        // string shifts the meaning of every branch below.
        val adapter = SettingAdapter(
            mutableListOf(
                getString(R.string.text_extract_fps),
                getString(R.string.text_privacy_policy),
                getString(R.string.text_user_agreement),
                getString(R.string.text_contact_qq),
                getString(R.string.text_about_version),
                getString(R.string.text_privacy_setting),
                getString(R.string.text_feedback),
                getString(R.string.text_unrigister)
            )
        )

        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    FpsVideoDialog.newInstance().setSwitchFpsListener(object : SwitchFpsListener {
                        override fun onSwitchFps(fps: Int) {
                            // The chosen fps is saved under "key_fps", and notifyItemChanged then
                            // rebinds only the tapped row instead of the whole list.
                            PreferencesUtil.saveValue("key_fps", fps)
                            adapter.notifyItemChanged(position)
                        }
                    }).setShowBottom(true).showAllowingStateLoss(supportFragmentManager)
                }
                1 -> {
                    // Both protocol rows use the same call. The flag is true for the privacy
                    // policy and false for the user agreement.
                    GifApplication.commonService.launchProtocol(
                        this,
                        getString(R.string.text_privacy_policy),
                        true
                    )
                }
                2 -> {
                    GifApplication.commonService.launchProtocol(
                        this,
                        getString(R.string.text_user_agreement),
                        false
                    )
                }
                3 -> {
                    clipQQNumber()
                }
                6 -> {
                    GifApplication.commonService.openFeedback(this)
                }
                7 -> {
                    // Unregister is attempted only for a logged-in user. Anyone else gets a short
                    // toast instead.
                    if (GifApplication.commonService.isLogin){
                        GifApplication.commonService.unRegister(this)
                    }else{
                        ToastUtils.showShort(this, "还未登录")
                    }
                }
            }
        }

        rv_setting.adapter = adapter

        // GOOGLE_MARKET builds always hide the logout view, whatever the login state.
        tv_logout.visibility = if (BuildConfig.GOOGLE_MARKET) View.GONE else if (GifApplication.commonService.isLogin) View.VISIBLE else View.GONE

        tv_logout.setOnClickListener {
            // The callback runs after logout and reads isLogin again, so the view is hidden only
            // if the session really ended.
            GifApplication.commonService.logout(this) {
                tv_logout.setVisibility(if (GifApplication.commonService.isLogin) View.VISIBLE else View.GONE)
            }
        }
    }

    // Puts a fixed contact number on the system clipboard as plain text. The toast then joins the
    // contact label, that number and a copy message.
    private fun clipQQNumber() {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", "123456789")
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.showShort(applicationContext, getString(R.string.text_contact_qq) + "123456789" + getString(R.string.text_copy))
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {


    }
}
