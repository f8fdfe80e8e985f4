/*
 * Checks how each CanvasType turns the screen width and the available height into a canvas size,
 * and which types count as shapes.
 */
package com.peltator.gif.bean

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CanvasTypeTest {

    @Test
    fun canvasSizesKeepTheirRatioWithinTheScreenAndTheAvailableHeight() {
        val w = CanvasType.screenWidth
        val h = CanvasType.maxAvailableHeight
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, CanvasType.RATIO_ORIGINAL.canvasWidth())
        // wide ratios take the screen's width
        assertEquals(w, CanvasType.RATIO_16_9.canvasWidth())
        assertEquals(w * 9 / 16, CanvasType.RATIO_16_9.canvasHeight())
        // tall ratios are bounded by the available height
        assertEquals(minOf(w, h * 9 / 16), CanvasType.RATIO_9_16.canvasWidth())
        assertEquals(minOf(w * 16 / 9, h), CanvasType.RATIO_9_16.canvasHeight())
        assertEquals(minOf(w, h), CanvasType.RATIO_1_1.canvasHeight())
    }

    @Test
    fun onlyCircleTriangleHeartAndTextAreShapes() {
        val shapes = CanvasType.values().filter { CanvasType.isShapeStyle(it) }
        assertEquals(listOf(CanvasType.CIRCLE, CanvasType.TRIANGLE, CanvasType.HEART, CanvasType.TEXT).sorted(), shapes.sorted())
    }
}
