/*
 * A payment dialog for removing a watermark. Its Alipay, WeChat, close and login-guide buttons
 * each report to the optional listener and then dismiss the dialog. The price label fills in
 * asynchronously from the common service. When the dialog opens, it fetches the good-mark status
 * once and caches it in hasGoodMark, which also sets the banner title. The partake button branches
 * on that cached value and only fetches the status itself when the first fetch has not yet
 * answered.
 */
package com.peltator.gif.ui.dialog

import android.graphics.Paint
import android.widget.TextView

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.peltator.gif.utils.OaidHelper

class RemoveWatermarkPayDialog : BaseDialog() {

    companion object {

        fun newInstance(): RemoveWatermarkPayDialog {
            return RemoveWatermarkPayDialog()
        }
    }

    /**
     * Every click uses a safe call on this listener, so the dialog still dismisses when no
     * listener is set.
     */
    private var mListener: OnChoosePayTypeListener? = null

    /**
     * Returns this so the call can be chained with other BaseDialog builder calls.
     */
    fun setOnChoosePayTypeListener(listener: OnChoosePayTypeListener?): BaseDialog {
        mListener = listener
        return this
    }

    // null until the good-mark status has been fetched
    var hasGoodMark : Boolean? = null

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        UmengEvent.onEvent("save_watermark_show")
        UmengEvent.onEvent("onebuy_show")

        // Alipay passes false and WeChat passes true, which matches the listener's isWeChatPay
        // parameter.
        holder?.setOnClickListener(R.id.tv_pay_ali) {view ->
            UmengEvent.onEvent("save_watermark_alipay")
            mListener?.onChoosePayType(false)
            dismissAllowingStateLoss()
        }

        holder?.setOnClickListener(R.id.tv_pay_wechat) {view ->
            UmengEvent.onEvent("save_watermark_wechat")
            mListener?.onChoosePayType(true)
            dismissAllowingStateLoss()
        }

        holder?.setOnClickListener(R.id.iv_close) {
            mListener?.onClosePay()
            dismissAllowingStateLoss()
        }

        val tvGuideLogin = holder?.getView(R.id.tv_guide_login) as TextView
        // Assigning flags replaces every existing paint flag with underline alone, so
        // anti-aliasing has to be switched back on in the next line.
        tvGuideLogin.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvGuideLogin.paint.isAntiAlias = true
        holder?.setOnClickListener(R.id.tv_guide_login) {
            mListener?.onGuideLogin()
            dismissAllowingStateLoss()
        }


        // The text is set inside view.post so that the update runs on the view's UI thread
        // whenever the price callback returns; a price of 6 shows as "6元".
        GifApplication.commonService.getBuyTimesPrice {
            val price = it
            val view = holder?.getView(R.id.tv_price) as TextView
            view.post {
                holder?.setText(R.id.tv_price, "${price}元")
            }
        }

        val tvActivityTitle = holder?.getView(R.id.tv_activity_title) as TextView
        tvActivityTitle.text = "好评送会员 畅享特权"

        holder?.setGone(R.id.iv_app_logo, true)
        holder?.setOnClickListener(R.id.tv_partake) { view ->
            UmengEvent.onEvent("onebuy_click")
            AntiShake.check(view.id)

            // There are three states: true means the user already has the good mark, false means
            // they do not, and null means no status has arrived yet.
            var check = hasGoodMark
            if(check == true){
                GiveMemberActivityHelper.shareMemberLink(childFragmentManager)
            }else if(check == false){
                doGoodMark()
            }else {
                // For a tap that comes before any status has arrived, the status is fetched here,
                // cached and shown in the banner before the branch, so later taps skip the fetch.
                GiveMemberActivityHelper.getGoodMarkStatus(OaidHelper.getDeviceId()) { isSuccess: Boolean ->
                    hasGoodMark = isSuccess
                    updateBannerDesc(isSuccess,tvActivityTitle)
                    if (isSuccess == true) {
                        GiveMemberActivityHelper.shareMemberLink(childFragmentManager)
                    } else {
                        doGoodMark()
                    }
                }
            }
        }

        // This initial fetch runs on every convertView, and its result overwrites hasGoodMark even
        // if a tap-triggered fetch has already set it.
        GiveMemberActivityHelper.getGoodMarkStatus(OaidHelper.getDeviceId()) { isSuccess: Boolean ->
            hasGoodMark = isSuccess
            updateBannerDesc(isSuccess,tvActivityTitle)
        }
    }

    fun doGoodMark(){
        // Only a successful good-mark result refreshes the login status, and the refresh callback
        // is left empty.
        GiveMemberActivityHelper.doGoodMark(requireContext(),childFragmentManager,object :(Boolean) -> Unit{
            override fun invoke(p1: Boolean) {
                if(p1){
                    GifApplication.commonService.updateLoginStatus { }
                }
            }
        })
    }

    /**
     * A true status switches the title to the invitation text, while false restores the same
     * default title that convertView sets.
     */
    fun updateBannerDesc(it : Boolean,tvActivityTitle:TextView){
        if (it) {
            tvActivityTitle.text = "邀请好友送15天会员"
        } else {
            tvActivityTitle.text = "好评送会员 畅享特权"
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    interface OnChoosePayTypeListener {
        fun onChoosePayType(isWeChatPay: Boolean)
        fun onClosePay()
        fun onRemoveWatermarkByShareComplete()
        fun onGuideLogin()
    }

    /**
     * This runs on every resume of the dialog, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_remove_watermark_pay
    }
}
