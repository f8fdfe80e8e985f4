/*
 * Callbacks for updating by a Long key and a MasonicType, plus a clear method that takes no
 * arguments.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.MasonicType

interface UpdateMasonicListener {

    fun onUpdateMasonic(masonicKey: Long, masonicType: MasonicType)

    fun onClearMasonic()
}
