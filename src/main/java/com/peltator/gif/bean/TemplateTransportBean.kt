/*
 * Packs five numeric values into a Parcel so they can be passed between Android components. The
 * Parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.peltator.gif.bean

import android.os.Parcel
import android.os.Parcelable

// 拼图实例化，构建拼图数据所需
data class TemplateTransportBean(
    val photoNum: Int,
    val listNum: Int,
    val materialW: Int,
    val materialH: Int,
    val imgDelay: Double
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel exactly, or values land in the wrong
     * fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(photoNum)
        parcel.writeInt(listNum)
        parcel.writeInt(materialW)
        parcel.writeInt(materialH)
        parcel.writeDouble(imgDelay)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A named companion is exposed as a static CREATOR field, which is where Android looks it up.
     */
    companion object CREATOR : Parcelable.Creator<TemplateTransportBean> {
        override fun createFromParcel(parcel: Parcel): TemplateTransportBean {
            return TemplateTransportBean(parcel)
        }

        override fun newArray(size: Int): Array<TemplateTransportBean?> {
            return arrayOfNulls(size)
        }
    }
}
