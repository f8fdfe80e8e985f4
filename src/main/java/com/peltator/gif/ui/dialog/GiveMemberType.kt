/*
 * Holds one give-member option: icon, title texts, a changeable action label, and a click callback
 * receiving the dialog.
 */
package com.peltator.gif.ui.dialog

import androidx.annotation.DrawableRes
import com.common.component.base.BaseDialog

data class GiveMemberType(
    @DrawableRes
    val topIconRes: Int,
    val title: String,
    val subtitle: String,
    val desc: CharSequence,
    var actionStr: String,
    val action: (BaseDialog) -> Unit
)
