/*
 * Blurs a bitmap by shrinking it to 40% and running RenderScript's blur intrinsic at radius 15;
 * the result keeps the reduced size, and a null image returns null.
 */
package com.common.component.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * 高斯模糊工具类
 */
object BlurBitmap {
    fun blur(context: Context, image: Bitmap?): Bitmap? {
        if (image == null) return null
        var bitmap: Bitmap = image
        // Math.round sizes the copy: 1000x501 gives 400x200, since 200.4 rounds down.
        val width = Math.round(bitmap.width * BITMAP_SCALE)
        val height = Math.round(bitmap.height * BITMAP_SCALE)
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val inputBitmap = bitmap
        val outputBitmap = Bitmap.createBitmap(inputBitmap)
        // A new RenderScript context is created and destroyed on every call, together with both
        // allocations and the script.
        val rs: RenderScript = RenderScript.create(context)

        val theIntrinsic: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn: Allocation = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut: Allocation = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return outputBitmap
    }

    private const val BLUR_RADIUS = 15f
    private const val BITMAP_SCALE = 0.4f
}
