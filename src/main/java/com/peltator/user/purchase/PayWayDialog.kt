/*
 * Shows a full-screen sheet where the user picks one of two PayWay values, sees an amount and can
 * open a protocol page, then reports the choice. onCreate inflates the layout, binds the views in
 * initView and wires the clicks. The two option rows write the shared payWay field and swap the
 * selection marks. The pay button passes payWay to the listener and then dismisses. setAmount uses
 * a view bound in onCreate, so it must run after show(); the listener is read only on the pay
 * click, so it can be set at any time.
 */
package com.peltator.user.purchase

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.common.component.utils.UiUtils
import com.peltator.user.R
import com.peltator.user.login.ProtocolActivity

class PayWayDialog(val activity: Activity) : Dialog(activity, R.style.ActionSheetDialogStyle) {

    /**
     * Stays null until setListener(listener) is called; a pay click with no listener only
     * dismisses the dialog.
     */
    private var callBack: OnPayWaySelectListener? = null

    lateinit var payAliIv: ImageView

    lateinit var payWxIv: ImageView

    lateinit var aliLayout: LinearLayout

    lateinit var wxLayout: LinearLayout

    lateinit var payBtn: Button

    lateinit var wxSelIv: ImageView

    lateinit var aliSelIv: ImageView

    lateinit var amountTv: TextView

    lateinit var payBackIv: ImageView

    lateinit var tvVipProtocol: TextView

    /**
     * Starts as WX_PAY, so pressing pay without touching either row reports WX_PAY.
     */
    var payWay: PayWay = PayWay.WX_PAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payway)

        initView()

        setListener()
    }

    /**
     * Each lookup ends in !!, so an id missing from dialog_payway throws here; this must run after
     * setContentView.
     */
    fun initView() {
        payAliIv = findViewById(R.id.pay_ali_iv)!!
        payWxIv = findViewById(R.id.pay_wx_iv)!!
        aliLayout = findViewById(R.id.ali_layout)!!
        wxLayout = findViewById(R.id.wx_layout)!!
        payBtn = findViewById(R.id.pay_btn)!!
        wxSelIv = findViewById(R.id.wx_sel_iv)!!
        aliSelIv = findViewById(R.id.ali_sel_iv)!!
        amountTv = findViewById(R.id.amount_tv)!!
        payBackIv = findViewById(R.id.pay_back)!!
        tvVipProtocol = findViewById(R.id.tv_vip_protocol)!!
    }

    private fun setListener() {
        aliLayout.setOnClickListener {
            payWay = PayWay.ALI_PAY
            aliSelIv.visibility = View.VISIBLE
            wxSelIv.visibility = View.INVISIBLE
        }
        wxLayout.setOnClickListener {
            payWay = PayWay.WX_PAY
            aliSelIv.visibility = View.INVISIBLE
            wxSelIv.visibility = View.VISIBLE
        }
        payBtn.setOnClickListener {
            callBack?.onPayWaySelected(payWay)
            this.dismiss()
        }
        payBackIv.setOnClickListener {
            this.dismiss()
        }
        initVipProtocol()
    }

    private fun initVipProtocol() {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(context.resources.getString(R.string.read_protocol))
        val colorSpan1 = ForegroundColorSpan(Color.parseColor("#f5033d"))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens ProtocolActivity with the page address and a title passed as extras.
                val intent = Intent(context, ProtocolActivity::class.java)
                intent.putExtra("key_policy", "http://s.vendor.example/web_html/gif_service_protocol_vip.html")
                intent.putExtra("key_title", "VIP协议")
                context.startActivity(intent)
            }

            // Replaces the default link look, keeping the red colour and removing the underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#f5033d")
                ds.isUnderlineText = false
            }
        }
        // Characters 7..15 of the text are the clickable protocol title
        spannableStringBuilder.setSpan(colorSpan1, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Both spans use fixed offsets, so the read_protocol text needs at least 15 characters or
        // setSpan throws; the exclusive end 15 makes the range 8 characters long.
        spannableStringBuilder.setSpan(clickableSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        tvVipProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvVipProtocol.text = spannableStringBuilder
    }

    fun setListener(listener: OnPayWaySelectListener) {
        callBack = listener
    }

    fun setAmount(amount: String) {
        // For amount "30" the text is "30元" and lastIndex is 2, so the span covers indices 0 and
        // 1; an empty amount gives an empty span.
        val spannableString = SpannableString("${amount}元")
        val absoluteSizeSpan = AbsoluteSizeSpan(UiUtils.sp2px(context, 20))
        // Enlarge the number, leaving the trailing currency unit at normal size
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        amountTv.text = spannableString
    }

    /**
     * super.show() runs onCreate on first display, so the window is set up afterwards. Zero decor
     * padding plus MATCH_PARENT width and height stretch the sheet over the whole screen.
     */
    override fun show() {
        super.show()
        val window = this.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
    }

    interface OnPayWaySelectListener {
        fun onPayWaySelected(payWay: PayWay)
    }

    enum class PayWay {
        ALI_PAY,
        WX_PAY
    }
}
