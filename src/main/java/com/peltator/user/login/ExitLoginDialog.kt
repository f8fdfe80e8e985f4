/*
 * Centered confirmation dialog for logging out. The exit button clears the stored openid and VIP
 * flag, resets the remove-watermark count, and dismisses; the keep button only dismisses.
 */
package com.peltator.user.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import com.common.component.base.BaseApplication
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.UiUtils
import com.peltator.user.Constants.KEY_OPENID
import com.peltator.user.Constants.KEY_VIP
import com.peltator.user.R

class ExitLoginDialog(context: Context) : Dialog(context, com.peltator.user.R.style.SheetDialogStyle) {
    lateinit var exitBtn: Button
    lateinit var keepBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.peltator.user.R.layout.dialog_exit_login)
        initView()
        // initView must run first because setListener uses the lateinit buttons it assigns.
        setListener()
    }

    fun initView() {
        // The !! throws if the layout lacks this id.
        exitBtn = findViewById(com.peltator.user.R.id.exit_btn)!!
        keepBtn = findViewById(R.id.keep_login_btn)!!
    }

    fun setListener() {
        exitBtn.setOnClickListener {
            PreferencesUtil.remove(KEY_OPENID)
            PreferencesUtil.remove(KEY_VIP)
            // Resets the remove-watermark count alongside the preferences, so a later session
            // starts with none left.
            BaseApplication.commonService.removeWatermarkCount = 0
            dismiss()
        }

        keepBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Zero decor padding lets the wrap-content size and center gravity below fit the layout
        // exactly.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        lp?.y = lp?.y ?: -UiUtils.dp2px(context, 50)
        window?.setAttributes(lp)
    }
}
