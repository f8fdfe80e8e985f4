/*
 * Reports one downloaded and unpacked template resource, either a material frame or a sticker with
 * its StickerInfoBean, and passes it between components as a Parcelable.
 */
package com.peltator.gif.mvp.presenter

import android.os.Parcel
import android.os.Parcelable
import com.peltator.gif.bean.StickerInfoBean

/**
 * 下载（解压）完成的模板资源
 * @param imageDir 资源所在目录
 * @param isSticker 是否是叠加图（贴纸），否则是素材帧
 * @param index 在素材或贴纸列表中的位置
 * @param stickerInfo 贴纸数据，素材帧为 null
 */
data class DownloadResult(
    val imageDir: String?,
    val isSticker: Boolean,
    val index: Int,
    val stickerInfo: StickerInfoBean?
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: dir, sticker flag, index, then the nested sticker.
     * The StickerInfoBean class loader lets its CREATOR be found.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable(StickerInfoBean::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageDir)
        // The flag goes out as byte 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (isSticker) 1 else 0)
        parcel.writeInt(index)
        // A null stickerInfo, as for frames, is written as null and read back as null.
        parcel.writeParcelable(stickerInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadResult> {
        override fun createFromParcel(parcel: Parcel): DownloadResult {
            return DownloadResult(parcel)
        }

        override fun newArray(size: Int): Array<DownloadResult?> {
            return arrayOfNulls(size)
        }
    }
}
