/*
 * Single callback that receives a ModifyType, which may be null.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.ModifyType

interface SwitchModifyListener {
    fun onSwitchModify(modifyType: ModifyType?)
}
