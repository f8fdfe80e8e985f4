/*
 * Room type converter storing a MasonicType column as Gson JSON text; null is written as an empty
 * string, and empty text reads back as null.
 */
package com.peltator.gif.db.convert

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.peltator.gif.bean.MasonicType

class MasonConverter {

    @TypeConverter
    fun fromMasonJson(masonicType: MasonicType?): String {
        return if (masonicType != null) {
            Gson().toJson(masonicType)
        } else ""
    }

    @TypeConverter
    fun toImagesList(jsonImages: String): MasonicType? {
        return if (jsonImages.isEmpty()) {
            null
        } else Gson().fromJson(jsonImages, MasonicType::class.java)
    }

}
