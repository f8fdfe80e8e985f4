/*
 * Carries one GIF entry's cover image, its size, source URLs, frame delay and sort value, and
 * makes it Parcelable. writeToParcel writes the seven fields in declaration order, and CREATOR
 * hands the Parcel to the secondary constructor, which reads them back in that same order.
 */
package com.peltator.gif.bean

import android.os.Parcel
import android.os.Parcelable

data class BaseInfoBean(
    //封面图片url
    val coverImage: String?,
    //封面图宽
    val coverImageWidth: Int,
    //封面图高
    val coverImageHeight: Int,
    //gif原图url
    val baseOrigionGifUrl: ArrayList<String>?,
    //动态大图
    val origionGifUrl: String?,
    //gif帧之间的间隔
    val imgDelay: Double,
    //排序
    val orderType: Int
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order and types; adding, dropping or swapping a field on
     * only one side misreads every field after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverImage)
        parcel.writeInt(coverImageWidth)
        parcel.writeInt(coverImageHeight)
        parcel.writeStringList(baseOrigionGifUrl)
        parcel.writeString(origionGifUrl)
        parcel.writeDouble(imgDelay)
        parcel.writeInt(orderType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseInfoBean> {
        override fun createFromParcel(parcel: Parcel): BaseInfoBean {
            return BaseInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<BaseInfoBean?> {
            return arrayOfNulls(size)
        }
    }


}
