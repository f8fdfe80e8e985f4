/*
 * Holds one sticker overlay of a template, parsed from the stickerInfo json with the same field
 * names, and carries it between components as a Parcelable. The parcel constructor reads in
 * exactly the order writeToParcel writes: fifteen doubles, the type int, three strings, the layer
 * int, then two strings. Adding, removing or moving a field means changing both lists in step.
 */
package com.peltator.gif.bean

import android.os.Parcel
import android.os.Parcelable

// 模板叠加图（贴纸）数据，字段与模板 data 中 stickerInfo 的 json 同名
data class StickerInfoBean(
    // 模板画布宽高
    val canvasW: Double,
    val canvasH: Double,
    // 贴纸在画布上的宽高
    val wkcStickerViewW: Double,
    val wkcStickerViewH: Double,
    // 贴纸放大后的宽高，为 0 时按 stickerScaleW 缩放
    val wkcStickerViewEnlargeW: Double,
    val wkcStickerViewEnlargeH: Double,
    val stickerScaleW: Double,
    val stickerScaleH: Double,
    // 贴纸图片切换时间（秒）
    val stickerDelay: Double,
    val stickerOriginaDelay: Double,
    val stickerRotate: Double,
    // 贴纸开始/结束位置，占素材帧数的比例
    val stickerStartIndex: Double,
    val stickerEndIndex: Double,
    val stickerX: Double,
    val stickerY: Double,
    // 贴纸类型：0、2 自定义图片，5 压缩包，6 动态文字压缩包
    val stickerType: Int,
    val stickerImageUrl: String?,
    val dongTaiTextZipUrl: String?,
    val customizeStickerImageUrl: String?,
    // 叠加层级
    val indexTag: Int,
    // flutter 文字贴纸所需参数
    val flutterPara: String?,
    val text: String?
) : Parcelable {

    // 叠加层级，数值小的在下层
    val zIndex: Int
        get() = indexTag

    // 动态文字贴纸（由 flutter 编辑）
    val isTextSticker: Boolean
        get() = stickerType == 6

    /**
     * Each read must match the write at the same position. Swapping two neighbours, for example
     * stickerX and stickerY, would load each value into the other field without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The nullable strings go through writeString, which also encodes null, so a missing url comes
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(canvasW)
        parcel.writeDouble(canvasH)
        parcel.writeDouble(wkcStickerViewW)
        parcel.writeDouble(wkcStickerViewH)
        parcel.writeDouble(wkcStickerViewEnlargeW)
        parcel.writeDouble(wkcStickerViewEnlargeH)
        parcel.writeDouble(stickerScaleW)
        parcel.writeDouble(stickerScaleH)
        parcel.writeDouble(stickerDelay)
        parcel.writeDouble(stickerOriginaDelay)
        parcel.writeDouble(stickerRotate)
        parcel.writeDouble(stickerStartIndex)
        parcel.writeDouble(stickerEndIndex)
        parcel.writeDouble(stickerX)
        parcel.writeDouble(stickerY)
        parcel.writeInt(stickerType)
        parcel.writeString(stickerImageUrl)
        parcel.writeString(dongTaiTextZipUrl)
        parcel.writeString(customizeStickerImageUrl)
        parcel.writeInt(indexTag)
        parcel.writeString(flutterPara)
        parcel.writeString(text)
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<StickerInfoBean> {
        override fun createFromParcel(parcel: Parcel): StickerInfoBean {
            return StickerInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<StickerInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
