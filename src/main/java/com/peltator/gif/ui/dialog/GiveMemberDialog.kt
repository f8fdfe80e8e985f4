package com.peltator.gif.ui.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R

/**
 * The free-member pops: [STYLE_REWARD] (256) hands out a reward already won (the big reward art, no close
 * button: the action or the back key ends it); [STYLE_POP] (512) invites to an activity (the top banner art
 * and a close button). The texts and the action come from [GiveMemberType].
 */
class GiveMemberDialog : BaseDialog() {

    companion object {
        const val STYLE_REWARD = 256
        const val STYLE_POP = 512

        fun show(fragmentManager: FragmentManager, style: Int, type: GiveMemberType): GiveMemberDialog {
            val dialog = GiveMemberDialog()
            dialog.style = style
            dialog.type = type
            dialog.setAnimStyle(R.style.normalAnimationDialog)
                .setDimAmout(0.7f)
                .setMargin(40)
                .setShowBottom(false)
                .setOutCancel(false)
                .showAllowingStateLoss(fragmentManager)
            return dialog
        }
    }

    private var style = STYLE_POP
    private var type: GiveMemberType? = null

    override fun setUpLayoutId(): Int = R.layout.dialog_give_member

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val giveMemberType = type
        if (giveMemberType == null) {
            // recreated by the system without its arguments: nothing to show
            dismissAllowingStateLoss()
            return
        }
        holder.getView<ImageView>(R.id.iv_give_member_top).setImageResource(giveMemberType.topIconRes)
        holder.getView<TextView>(R.id.tv_give_member_title).text = giveMemberType.title
        holder.getView<TextView>(R.id.tv_give_member_subtitle).let {
            it.text = giveMemberType.subtitle
            it.visibility = if (giveMemberType.subtitle.isEmpty()) View.GONE else View.VISIBLE
        }
        holder.getView<TextView>(R.id.tv_give_member_desc).text = giveMemberType.desc
        holder.getView<TextView>(R.id.tv_give_member_action).let {
            it.text = giveMemberType.actionStr
            it.setOnClickListener { giveMemberType.action(this) }
        }
        holder.getView<View>(R.id.iv_give_member_close).let {
            it.visibility = if (style == STYLE_REWARD) View.GONE else View.VISIBLE
            it.setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }
}
