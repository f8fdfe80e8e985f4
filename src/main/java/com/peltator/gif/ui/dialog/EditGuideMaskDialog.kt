/*
 * Shows a one-time, full-screen guide over the editor. The caller's timeline height and frame list
 * are kept in the companion, because the dialog instance is created without arguments and reads
 * them once its view exists. The guide flag is saved as soon as show runs. A tap anywhere on the
 * view, or the back key, closes the guide.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.widget.frameTrack.FrameListView
import com.peltator.gif.widget.frameTrack.FrameTrackSeekBar
import kotlinx.android.synthetic.main.dialog_edit_guide_mask.*

class EditGuideMaskDialog : BaseDialog() {
    companion object {
        private const val HAS_SHOW_GUIDE = "has_show_guide"
        /**
         * Written by show before the dialog is created; onViewCreated applies it as the
         * placeholder's height so the guide lines up with the editor.
         */
        private var timeLineViewHeight = 0
        /**
         * Must be assigned through show before the view is created, because onViewCreated reads it
         * directly.
         */
        private lateinit var frameList: List<String>

        fun show(timeLineViewHeight: Int, frameList: List<String>, manager: FragmentManager) {
            this.timeLineViewHeight = timeLineViewHeight
            this.frameList = frameList
            EditGuideMaskDialog()
                .setOutCancel(false)
                .setAnimStyle(R.style.normalAnimationDialog)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .show(manager)
            // Saved right after the dialog is queued to show, so hasShowGuide returns true from
            // then on.
            PreferencesUtil.saveValue(HAS_SHOW_GUIDE, true)
        }

        fun hasShowGuide(): Boolean {
            return PreferencesUtil.getBoolean(HAS_SHOW_GUIDE)
        }
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_edit_guide_mask
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_guide_frame.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_guide_frame.adapter = FrameListView.FrameAdapter().apply { this.setList(frameList) }

        view_placeholder.layoutParams.height = timeLineViewHeight
        // Assigning the params back to the view makes it lay out again; changing only the height
        // field does not.
        view_placeholder.layoutParams = view_placeholder.layoutParams

        ftr_placeholder.setFillMode(false)
        ftr_placeholder.setDragMode(true)
        // Disabled so the track is only a picture and does not respond to touch.
        ftr_placeholder.isEnabled = false
        // The first size is 18dp and the second is one eighth of the screen width, for example
        // 135px on a 1080px screen.
        ftr_placeholder.setDragBarSize(UiUtils.dp2px(context, 18), UiUtils.getScreenWidth(context) / 8)
        // The left padding is half the screen width minus 18dp, so the track starts near the
        // centre; for example, on a 1080px screen at 3x density, 540 - 54 = 486px.
        ftr_placeholder.setPadding(UiUtils.getScreenWidth(context) / 2 - UiUtils.dp2px(context, 18), 0, 0, 0)

        GlideUtils.loadGif(context, R.drawable.gif_edit_guide, iv_guide_gif)
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
