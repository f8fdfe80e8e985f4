package com.peltator.gif.bean

import android.os.Parcel
import android.os.Parcelable

/**
stickerPath: String?,  // 贴纸图片链接
imgPathList: MutableList<String>?,  // 动态文字贴纸图片集合
imageDelay: Int,       // 贴纸图片切换时间
startFrame: Int,     // 贴纸开始帧
endFrame: Int,       // 贴纸结束帧
floatArray: FloatArray?   // 贴纸位移信息数组
isFlutterSticker: Boolean,  // 是否是flutter贴纸
flutterParamJson: String?    // flutter贴纸所需参数
 */
data class TemplateStickerRecover(
    val stickerPath: String?,
    val imgPathList: MutableList<String>?,
    val imageDelay: Int,   // 贴纸图片时长
    val startFrame: Int,   // 贴纸开始帧
    val endFrame: Int,     // 贴纸结束帧
    val floatArray: FloatArray?,
    val isFlutterSticker: Boolean,
    var flutterParamJson: String?
) : Parcelable {
    // 构造函数：从 Parcel 中读取数据
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createFloatArray(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
    )

    // 序列化方法：将对象写入 Parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stickerPath)
        // A null list round-trips as null through createStringArrayList.
        parcel.writeStringList(imgPathList)
        parcel.writeInt(imageDelay)
        parcel.writeInt(startFrame)
        parcel.writeInt(endFrame)
        parcel.writeFloatArray(floatArray)
        // The boolean travels as a byte: 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        parcel.writeByte(if (isFlutterSticker) 1 else 0)
        parcel.writeString(flutterParamJson)
    }

    // 描述内容：可以根据需要返回 0
    override fun describeContents(): Int {
        return 0
    }

    // CREATOR 对象，用于从 Parcel 中创建对象
    companion object CREATOR : Parcelable.Creator<TemplateStickerRecover> {
        override fun createFromParcel(parcel: Parcel): TemplateStickerRecover {
            return TemplateStickerRecover(parcel)
        }

        override fun newArray(size: Int): Array<TemplateStickerRecover?> {
            return arrayOfNulls(size)
        }
    }
}
