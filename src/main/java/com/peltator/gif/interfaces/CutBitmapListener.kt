/*
 * Single-method callback interface that hands a CutParams value to its implementer.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.CutParams

interface CutBitmapListener {

    fun onCutBitmap(cutParams: CutParams)
}
