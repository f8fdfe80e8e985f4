/*
 * Pairs a modification id with a progress value; GifRecover keeps these in modifyList.
 */
package com.peltator.gif.db.bean

import java.io.Serializable

data class ModifyRecover(

    var modifyId: Int,

    var progress: Int

) : Serializable
