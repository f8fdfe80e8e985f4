/*
 * Callback contract: implementers receive an Outline through changeBody.
 */
package com.peltator.gif.diy

import com.peltator.gif.diy.bean.Outline

interface OnBodyChangeListener {

    fun changeBody(diyBody: Outline)

}
