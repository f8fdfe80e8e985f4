/*
 * Login sheet with QQ and WeChat buttons and a consent line linking to the privacy and user
 * agreements, opened in ProtocolActivity. Each login tap is gated on the consent checkbox: when it
 * is unchecked, the dialog shows a toast and shakes the box instead. When checked, it logs an
 * analytics event, calls the LoginListener given to setLoginListener, and dismisses. The actual
 * login is left to that listener.
 */
package com.peltator.user.login

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.CheckBox
import android.widget.TextView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.ToastUtils
import com.peltator.user.Constants
import com.peltator.user.R

class LoginDialog : BaseDialog(), View.OnClickListener {

    /**
     * Optional: if none is set, a login tap still logs the event and dismisses, but nothing logs
     * in.
     */
    private var mListener: LoginListener? = null

    override fun setUpLayoutId(): Int = R.layout.layout_login

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // Logged each time the view is bound, so every display counts.
        UmengEvent.onEvent("show_login")
        holder.setOnClickListener(R.id.login_close_iv, this)
        holder.setOnClickListener(R.id.tv_login_qq, this)
        holder.setOnClickListener(R.id.tv_login_wechat, this)

        val tvPrivacy = holder.getView(R.id.tv_privacy) as TextView
        initPrivacy(tvPrivacy)
    }

    private fun initPrivacy(tvPrivacy: TextView) {
        var spanB = SpannableStringBuilder()
        // The span offsets below are fixed to this text. 2–8 covers the first agreement name with
        // its surrounding spaces, and 9–14 covers the second with its leading space, up to the
        // end. Editing the text means updating them.
        spanB.append("同意 隐私协议 和 用户协议")
        var fcsPrivacy = ForegroundColorSpan(Color.parseColor("#43A4EA"))
        var ua = object : ClickableSpan(){
            override fun onClick(widget: View) {
                var intent  = Intent (context, ProtocolActivity::class.java)
                intent.putExtra(Constants.KEY_TITLE, "隐私协议")
                intent.putExtra(Constants.KEY_POLICY, Constants.PRIVACY_POLICY)
                context?.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#43A4EA")
                ds.isUnderlineText = false
            }
        }
        var va = object : ClickableSpan(){
            override fun onClick(widget: View) {
                var intent  = Intent (context, ProtocolActivity::class.java)
                intent.putExtra(Constants.KEY_TITLE, "用户协议")
                intent.putExtra(Constants.KEY_POLICY, Constants.USER_POLICY)
                context?.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#43A4EA")
                ds.isUnderlineText = false
            }
        }

        spanB.setSpan(fcsPrivacy, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanB.setSpan(ua, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanB.setSpan(fcsPrivacy, 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanB.setSpan(va, 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what lets taps reach the ClickableSpans. Without it, the links do
        // nothing.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = spanB
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_close_iv -> {
                dismiss()
            }
            R.id.tv_login_qq -> {
                loginQQ()
            }
            R.id.tv_login_wechat -> {
                loginWechat()
            }
        }
    }

    private fun loginWechat() {
        // The !! throws if the view or checkbox is missing. An unchecked box returns before any
        // event or listener call.
        var cb = view?.findViewById<CheckBox>(R.id.cb_privacy)
        if(!cb!!.isChecked){
            context?.let {
                ToastUtils.showShort(it, "请选择同意相关协议")
                var v = view?.findViewById<View>(R.id.cb_privacy)
                startShakeByViewAnim(v!!, 0.8f, 1.0f, 45.0f, 200)
            }
            return
        }
        UmengEvent.onEvent("login_wechat")
        // The listener is called before dismissing. dismissAllowingStateLoss avoids a crash if
        // this happens after state has been saved.
        mListener?.onLoginWx()
        dismissAllowingStateLoss()
    }

    private fun loginQQ() {
        var cb = view?.findViewById<CheckBox>(R.id.cb_privacy)
        if(!cb!!.isChecked){
            context?.let {
                ToastUtils.showShort(it, "请选择同意相关协议")
                var v = view?.findViewById<View>(R.id.cb_privacy)
                startShakeByViewAnim(v!!, 0.8f, 1.0f, 45.0f, 200)
            }
            return
        }
        UmengEvent.onEvent("login_qq")
        mListener?.onLoginQQ()
        dismissAllowingStateLoss()
    }

    /**
     * Returns the dialog so it can be chained into a show call.
     */
    fun setLoginListener(listener: LoginListener): BaseDialog {
        mListener = listener
        return this
    }

    private fun startShakeByViewAnim(
        view: View, scaleSmall: Float, scaleLarge: Float,
        shakeDegrees: Float, duration: Long
    ) {
        // No pivot is given, so scaling runs from the top-left corner, here from 80% to full size
        // over 200 ms.
        val scaleAnim = ScaleAnimation(
            scaleSmall, scaleLarge, scaleSmall,
            scaleLarge
        )
        val rotateAnim = RotateAnimation(
            -shakeDegrees, shakeDegrees, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnim.duration = duration
        // With 200 ms this gives 20 ms swings. Two reversed repeats make three runs, -45→45→-45→45
        // degrees, 60 ms in total.
        rotateAnim.duration = duration / 10
        rotateAnim.repeatMode = Animation.REVERSE
        rotateAnim.repeatCount = 2
        // false lets each animation keep its own interpolator.
        val animatorSet = AnimationSet(false)
        animatorSet.addAnimation(scaleAnim)
        animatorSet.addAnimation(rotateAnim)

        view.startAnimation(animatorSet)
    }

    interface LoginListener {
        fun onLoginWx()
        fun onLoginQQ()
    }

    companion object {
        fun newInstance(): LoginDialog {
            return LoginDialog()
        }
    }
}
