/*
 * Shows frames in a full-screen pager, with a swatch that toggles the current frame's selection
 * and a share button. newInstance stores its inputs in companion fields shared by every instance,
 * and convertView and its click handlers read those fields when they run. As a result, a later
 * newInstance call also changes what an open dialog uses. selectedPositions is the caller's own
 * array, so toggles made here are visible to the caller. If the frame list was never set, the
 * dialog closes itself.
 */
package com.peltator.gif.ui.dialog

import am.widget.shapeimageview.ShapeImageView
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.ShareHelper
import com.peltator.gif.R
import com.peltator.gif.bean.FrameItemBean
import com.peltator.gif.constants.GifConstants
import java.io.File
import uk.co.senab.photoview.PhotoView

class FrameDetailDialog : BaseDialog() {
    override fun setUpLayoutId(): Int {
        return R.layout.layout_frame_detail
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val ivColor: ShapeImageView = holder.getView(R.id.iv_color)
        val tvIndex: TextView = holder.getView(R.id.tv_index)
        val viewPager2: ViewPager2 = holder.getView(R.id.vp_frame)
        // frameList is lateinit, so if this dialog is created without newInstance having run in
        // this process, reading it would throw; the dialog closes instead.
        if (!hasFrames()) {
            dismissAllowingStateLoss()
            return
        }
        val adapter = MyAdapter()
        adapter.setData(frameList)
        viewPager2.adapter = adapter
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The label is 1-based, so position 0 reads as frame 1. A selected frame shows a
            // transparent (0) swatch. Any other frame shows the colour at its orderIndex.
            override fun onPageSelected(position: Int) {
                tvIndex.text = "第${position + 1}帧"
                if (selectedPositions.get(position)) {
                    ivColor.setBackgroundColor(0)
                } else {
                    val index: Int = frameList[position].orderIndex
                    // getOrNull avoids an out-of-range read: for example, orderIndex 5 with a
                    // three-colour list gives 0, which is transparent.
                    val color: Int = frameColorList.getOrNull(index) ?: 0
                    ivColor.setBackgroundColor(color)
                }
            }
        })
        viewPager2.currentItem = position
        // A key missing from the SparseBooleanArray reads as false, so the first tap marks the
        // frame selected. The swatch is then redrawn with the same rule as onPageSelected.
        holder.setOnClickListener(R.id.iv_color) {
            val currentItem = viewPager2.currentItem
            if (selectedPositions.get(currentItem)) {
                selectedPositions.put(currentItem, false)
            } else {
                selectedPositions.put(currentItem, true)
            }
            if (selectedPositions.get(currentItem)) {
                ivColor.setBackgroundColor(0)
            } else {
                val index: Int = frameList[currentItem].orderIndex
                val color: Int = frameColorList.getOrNull(index) ?: 0
                ivColor.setBackgroundColor(color)
            }
        }

        holder.setOnClickListener(R.id.iv_back) {
            dismissAllowingStateLoss()
        }

        holder.setOnClickListener(R.id.iv_share) {
            // A content-URI path is first copied to a cache file named with the current time,
            // because getUriForFile needs a real File. If the copy returns null, the original path
            // is shared as it is.
            var path = frameList[viewPager2.currentItem].path
            if (FileUtils.isContentUriPath(path)) {
                val cachePath =
                    GifConstants.DIR_IMAGE_CACHE + System.currentTimeMillis() + "_copy.jpg"
                // The cache directory is created on first use so that saveFileToExternal has
                // somewhere to write.
                if (!File(GifConstants.DIR_IMAGE_CACHE).exists()) {
                    File(GifConstants.DIR_IMAGE_CACHE).mkdirs()
                }
                val copyPath: String? = FileUtils.saveFileToExternal(path, cachePath)
                if (copyPath != null) {
                    path = copyPath
                }
            }
            ShareHelper.getBuilder().from(context)
                .setFileType("image/*")
                .to(12)
                .addImageUri(FileUtils.getUriForFile(requireContext(), File(path)))
                .launch(256)
        }
    }

    companion object {
        /**
         * These fields hold only the latest newInstance arguments. position is read once, to
         * choose the starting page.
         */
        private lateinit var frameList: List<FrameItemBean>
        lateinit var selectedPositions: SparseBooleanArray
        lateinit var frameColorList: List<Int>
        private var position: Int = 0
        /**
         * isInitialized is the only way to test a lateinit field without triggering the
         * uninitialized-access exception.
         */
        private fun hasFrames(): Boolean = this::frameList.isInitialized
        fun newInstance(
            frameList: List<FrameItemBean>,
            position: Int,
            selectedPositions: SparseBooleanArray,
            frameColorList: List<Int>
        ): FrameDetailDialog {
            Companion.frameList = frameList
            Companion.selectedPositions = selectedPositions
            Companion.frameColorList = frameColorList
            Companion.position = position
            return FrameDetailDialog()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    /**
     * Each page is a PhotoView sized to match its parent in both dimensions, as ViewPager2
     * requires for its pages.
     */
    class MyAdapter : RecyclerView.Adapter<MyAdapter.MHolder>() {
        private var mFrameList: List<FrameItemBean> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
            val view: ImageView = PhotoView(parent.context)
            view.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            return MHolder(view)
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates ImageView pages.
         */
        override fun onBindViewHolder(holder: MHolder, position: Int) {
            GlideUtils.loadImage(
                holder.itemView.context,
                mFrameList[position].path,
                holder.itemView as ImageView
            )
        }

        override fun getItemCount(): Int {
            return mFrameList.size
        }

        /**
         * This stores the given list reference rather than a copy, then rebinds every page.
         */
        fun setData(frameList: List<FrameItemBean>) {
            this.mFrameList = frameList
            notifyDataSetChanged()
        }

        class MHolder(itemView: ImageView) : RecyclerView.ViewHolder(itemView)

    }
}
