/*
 * Builds a StickerListView in a bare Activity with one red sticker shown on frames 0 to 6. It
 * measures and lays the view out at 480 by 400 so row 0 is bound, then presses and releases the
 * start thumb of that row's FrameTrackSeekBar without moving it. After the release the sticker's
 * frames must still be 0 and 6.
 */
package com.peltator.gif.widget.frameTrack

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.peltator.gif.R
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.Sticker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The editor's sticker layers: each sticker's bar sets the frames it shows on. */
@RunWith(RobolectricTestRunner::class)
class StickerListViewTest {

    @Test
    fun releasingTheStartThumbWhereItIsKeepsTheStickersFrames() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The range 0 to 6 set here is exactly what the two assertions at the end expect back.
        val sticker = DrawableSticker(ColorDrawable(Color.RED)).apply { setDuration(0, 6) }
        val list = StickerListView(activity).apply {
            setStickerList(arrayListOf<Sticker>(sticker))
            setPictureSize(25)
            setUnDragStateExceptPosition(0)
            // A RecyclerView creates its view holders only during layout; without the exact
            // measure and layout, findViewHolderForAdapterPosition(0) would return null.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 400)
        }
        val bar = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FrameTrackSeekBar>(R.id.seekbar_duration)
        // the start thumb sits at the bar's left edge (frame 0): press it and let go without moving
        val x = bar.paddingLeft + 12 * activity.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        // Down and up share one timestamp and the same x, so the bar sees a press with no
        // movement; the events go straight to onTouchEvent and skip dispatch.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            bar.onTouchEvent(MotionEvent.obtain(time, time, it, x, 10f, 0))
        }
        assertEquals(0, sticker.startFrame)
        assertEquals(6, sticker.endFrame)
    }
}
