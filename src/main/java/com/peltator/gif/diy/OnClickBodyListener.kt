/*
 * Callback contract: implementers receive an Outline through clickBody.
 */
package com.peltator.gif.diy

import com.peltator.gif.diy.bean.Outline

interface OnClickBodyListener {

    fun clickBody(diyBody: Outline)

}
