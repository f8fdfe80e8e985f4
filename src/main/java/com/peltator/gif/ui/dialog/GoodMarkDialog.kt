/*
 * Shows a one-time rating prompt whose agree button opens this app's page in an installed app
 * market, while disagree and the back key only close it. The companion show() reads and sets a
 * stored flag first, so the dialog is built at most once per stored preferences.
 */
package com.peltator.gif.ui.dialog

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.R

class GoodMarkDialog: BaseDialog() {
    override fun setUpLayoutId() = R.layout.layout_good_mark

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_disagree) {
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.tv_agree) {
            dismissAllowingStateLoss()
            try {
                // The market scheme URI needs an installed app to handle it; otherwise
                // startActivity throws, which the catch turns into a toast.
                val uri = Uri.parse("market://details?id=${requireContext().packageName}")
            val it = Intent(Intent.ACTION_VIEW, uri)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(it)
            } catch (e: Exception) { // 单独捕获异常， 没有安装Android 任何应用市场
                ToastUtils.showShort(requireContext(), "您的手机没有安装Android应用市场")
                e.printStackTrace()
            }

        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }


    companion object {
        private const val HAS_POP = "has_pop"

        fun show(supportFragmentManager: FragmentManager) {
            if (!PreferencesUtil.getBoolean(HAS_POP, false)) {
                // The flag is saved before the dialog is built, so later calls skip it even if it
                // was never seen.
                PreferencesUtil.saveValue(HAS_POP, true)
                GoodMarkDialog().setAnimStyle(R.style.normalAnimationDialog)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                    .setDimAmout(0.7f)
                    .setMargin(76)
                    .setShowBottom(false)
                    .showAllowingStateLoss(supportFragmentManager)
            }
        }
    }
}
