/*
 * Single callback that receives a ViewHolder together with a BaseDialog.
 */
package com.peltator.gif.interfaces

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder

interface ViewConvertListener {
    fun convertView(holder: ViewHolder, dialog: BaseDialog)
}
