package com.peltator.gif

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowLooper

/** row [position] of the list, laid out tall enough to hold all its rows */
fun row(rv: RecyclerView, position: Int): View {
    // A fixed 480x3000 layout binds every row that fits in 3000 px. A position beyond those has no
    // view holder, and the !! throws.
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 480, 3000)
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}

fun clickRow(rv: RecyclerView, position: Int) {
    row(rv, position).performClick()
    // Runs the main-looper work the click posted, so its effects are in place when this returns.
    ShadowLooper.idleMainLooper()
}
