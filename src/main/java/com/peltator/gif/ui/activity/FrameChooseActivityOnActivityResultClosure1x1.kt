/*
 * Turns one picked media item into a new frame group when a frame count is chosen. The path is
 * repeated fps times, and the copies are appended to the host activity's group list and frame
 * list. Then the counters, frame info and scroll position are refreshed.
 */
package com.peltator.gif.ui.activity

import android.view.View
import android.widget.ImageView
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.R
import com.peltator.gif.bean.FrameGroupBean
import com.peltator.gif.bean.FrameItemBean
import com.peltator.gif.interfaces.SwitchFpsListener

class FrameChooseActivityOnActivityResultClosure1x1 internal constructor(private val media: LocalMedia, private val activity: FrameChooseActivity) : SwitchFpsListener {
    override fun onSwitchFps(fps: Int) {
        val newImages = ArrayList<String>()
        // With fps 3, the same path goes in three times, so one picture lasts three frames.
        repeat(fps) {
            newImages.add(media.path)
        }
        activity.run {
            // The new group starts at the current frame count. With 10 frames already present and
            // fps 3, it spans indices 10 to 12.
            val fromIndex = mFrameListAdapter.data.size
            // The group's index is the group count before the add, so it matches its position once
            // appended.
            val group = mFrameGroupList.size
            mFrameGroupAdapter.addData(FrameGroupBean(newImages, group, fromIndex,
                    fromIndex + newImages.lastIndex, false, 0))
            mFrameListAdapter.addData(newImages.map { FrameItemBean(it, group) })
            mChanged = true
            findViewById<ImageView>(R.id.iv_vip_logo)?.visibility = View.VISIBLE
            mPictureCount += newImages.size
            updatePictureCount()
            updateFrameInfo()
            scrollToPosition(mFrameGroupList.last().from)
            scrollToEnd()
        }
    }
}
