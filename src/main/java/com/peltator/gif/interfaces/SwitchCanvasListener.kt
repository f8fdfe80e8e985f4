/*
 * Canvas-settings callback with one method per kind of change: canvas type, a GestureConfig to
 * recover, border, background colour as an Int, and a nullable background bitmap.
 */
package com.peltator.gif.interfaces

import android.graphics.Bitmap
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GestureConfig

interface SwitchCanvasListener {

    fun onSwitchCanvas(canvas: CanvasType)

    fun onRecoverGesture(gestureConfig: GestureConfig)

    fun onSwitchBorder(border: Int)

    fun onSwitchBgColor(bgColor: Int)

    fun onSwitchBgDrawable(bitmap: Bitmap?)
}
