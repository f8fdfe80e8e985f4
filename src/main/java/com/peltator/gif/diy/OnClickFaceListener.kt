/*
 * Callback contract: implementers receive a Feature through clickFace.
 */
package com.peltator.gif.diy

import com.peltator.gif.diy.bean.Feature

interface OnClickFaceListener {

    fun clickFace(face: Feature)

}
