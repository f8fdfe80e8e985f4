/*
 * Holds the fields of one cipher record and passes it between Android components as a Parcelable.
 * The secondary constructor and writeToParcel must handle the same fourteen values in the same
 * order.
 */
package com.peltator.gif.bean

import android.os.Parcel
import android.os.Parcelable

data class CipherBean(
    var _id: String?,
    var atime: Long,
    var usetime: String?,
    var cipher: String?,
    var aname: String?,
    var bname: String?,
    var msg: String?,
    var gif_url: String?,
    var gif_size: String?,
    var gif_pixel: String?,
    var model_id: String?,
    var use: Boolean?,
    var is_self: Boolean?,
    var type: String?,
) : Parcelable {
    /**
     * Rebuilds an instance in the order writeToParcel wrote it. The two Booleans come back through
     * readValue and a safe cast, so a null that was written stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeLong(atime)
        parcel.writeString(usetime)
        parcel.writeString(cipher)
        parcel.writeString(aname)
        parcel.writeString(bname)
        parcel.writeString(msg)
        parcel.writeString(gif_url)
        parcel.writeString(gif_size)
        parcel.writeString(gif_pixel)
        parcel.writeString(model_id)
        // writeValue is used for the nullable Booleans because it records null as well as true or
        // false, which the matching readValue calls rely on.
        parcel.writeValue(use)
        parcel.writeValue(is_self)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a static CREATOR field to rebuild CipherBean from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CipherBean> {
        override fun createFromParcel(parcel: Parcel): CipherBean {
            return CipherBean(parcel)
        }

        override fun newArray(size: Int): Array<CipherBean?> {
            return arrayOfNulls(size)
        }
    }
}
