/*
 * Shows a login dialog offering QQ and WeChat sign-in, gated on a privacy checkbox, with a text
 * line linking to two policy pages. Taps go through onClick to loginQQ or loginWechat, which
 * either hand off to the lazily built LoginPresenter or, when the checkbox is unchecked, show a
 * toast and shake the checkbox. The presenter is attached in onViewCreated and detached in
 * onDestroy, so its callbacks reach the dialog only between those points.
 */
package com.peltator.user.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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

/**
 * onLoginSuccess defaults to a no-op and is invoked only from onLoginWebSuccess.
 */
class LoginInnerLogicDialog(private val onLoginSuccess: () -> Unit = {}) : BaseDialog(), View.OnClickListener,
    LoginContract.View {
    private val mLoginPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.layout_login
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLoginPresenter.attachView(this@LoginInnerLogicDialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPresenter.detachView()
    }

    // The show_login event is logged each time the views are bound, and the close, QQ and WeChat
    // views all forward taps to onClick.
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        UmengEvent.onEvent("show_login")
        holder.setOnClickListener(R.id.login_close_iv, this)
        holder.setOnClickListener(R.id.tv_login_qq, this)
        holder.setOnClickListener(R.id.tv_login_wechat, this)
        initPrivacy(holder.getView(R.id.tv_privacy))
    }

    /**
     * 设置《隐私协议》跟《用户协议》点击事件
     */
    private fun initPrivacy(tvPrivacy: TextView) {
        val builder = SpannableStringBuilder()
        builder.append("同意 隐私协议 和 用户协议")
        val span = ForegroundColorSpan(Color.parseColor("#43A4EA"))
        //设置部分文字点击事件
        val clickableSpanPrivacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, ProtocolActivity::class.java)
                intent.putExtra("key_title", "隐私协议")
                intent.putExtra("key_policy", Constants.PRIVACY_POLICY)
                context?.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#43A4EA") //设置文字颜色
                ds.isUnderlineText = false
            }
        }

        val clickableSpanOther: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, ProtocolActivity::class.java)
                intent.putExtra("key_title", "用户协议")
                intent.putExtra("key_policy", Constants.USER_POLICY)
                context?.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#43A4EA") //设置文字颜色
                ds.isUnderlineText = false
            }
        }

        // Offsets depend on the literal above. In the 14-character string, 2 until 8 covers the
        // space, the four privacy-policy characters and the next space, and 9 until 14 runs from
        // the space before the user-agreement title to the end. Editing the text means recomputing
        // them.
        builder.setSpan(span, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickableSpanPrivacy, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(span, 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickableSpanOther, 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = builder
    }

    // Back closes with dismissAllowingStateLoss, which does not throw if state is already saved,
    // unlike the plain dismiss used by the close button.
    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_close_iv -> dismiss()

            R.id.tv_login_qq -> loginQQ()
            R.id.tv_login_wechat -> loginWechat()
        }
    }

    // The checkbox is looked up on each call. WeChat login receives a Context, while QQ login
    // below needs the Activity.
    private fun loginWechat() {
        if (view!!.findViewById<CheckBox>(R.id.cb_privacy)!!.isChecked
        ) {
            UmengEvent.onEvent("login_wechat")
            mLoginPresenter.loginWithWX(requireContext())
        } else {
            context?.let {
                ToastUtils.showShort(it, "请选择同意相关协议")
                startShakeByViewAnim(view!!.findViewById(R.id.cb_privacy)!!, 0.8f, 1f, 45f, 200);
            }
        }
    }

    private fun loginQQ() {
        if (view!!.findViewById<CheckBox>(R.id.cb_privacy)!!.isChecked
        ) {
            UmengEvent.onEvent("login_qq")
            mLoginPresenter.loginWithQQ(requireActivity())
        } else {
            context?.let {
                ToastUtils.showShort(it, "请选择同意相关协议")
                startShakeByViewAnim(view!!.findViewById(R.id.cb_privacy)!!, 0.8f, 1f, 45f, 200);
            }
        }
    }

    /**
     * 开启抖动动画
     * @param view 需要执行抖动动画的 view
     * @param scaleSmall 缩放的最小值
     * @param scaleLarge 缩放的最大值
     * @param shakeDegrees 抖动的角度
     * @param duration 持续时间
     */
    private fun startShakeByViewAnim(
        view: View,
        scaleSmall: Float,
        scaleLarge: Float,
        shakeDegrees: Float,
        duration: Long
    ) {
        // No pivot is given, so the view scales from its top-left corner, here growing from 0.8 to
        // full size over 200 ms.
        val scaleAnim = ScaleAnimation(scaleSmall, scaleLarge, scaleSmall, scaleLarge)
        val rotateAnim: RotateAnimation =
            RotateAnimation(
                (shakeDegrees * -1), shakeDegrees, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f
            )
        scaleAnim.duration = duration
        // With duration 200 and 45 degrees, each swing takes 20 ms, from -45 to 45 degrees about
        // the center. repeatCount 2 with REVERSE gives three swings, 60 ms in all, while the scale
        // keeps running to 200 ms.
        rotateAnim.duration = duration / 10
        rotateAnim.repeatMode = Animation.REVERSE
        rotateAnim.repeatCount = 2

        // false lets each child animation keep its own interpolator.
        val set = AnimationSet(false)
        set.addAnimation(scaleAnim)
        set.addAnimation(rotateAnim)
        view.startAnimation(set)
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun showLoginSuccess() {
        ToastUtils.showShort(requireContext(), R.string.login_success)
    }

    override fun showLoginFailed() {
        ToastUtils.showShort(requireContext(), R.string.login_fail)
    }

    override fun showLoginCanceled() {

    }

    override fun onGetUserInfoSuccess() {
    }

    // The caller's callback runs before the dialog closes; a web failure below closes it without
    // the callback.
    override fun onLoginWebSuccess() {
        onLoginSuccess()
        dismissAllowingStateLoss()
    }

    override fun onLoginWebFailure() {
        dismissAllowingStateLoss()
    }

    // Lets the presenter reach the hosting Activity; this is null while the dialog is not
    // attached.
    override fun getCurActivity(): Activity? {
        return activity
    }

}
