/*
 * Callback contract: implementers receive a Feature through changeFace.
 */
package com.peltator.gif.diy

import com.peltator.gif.diy.bean.Feature

interface OnFaceChangeListener {

    fun changeFace(face: Feature)

}
