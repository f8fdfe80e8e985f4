/*
 * Room type converter storing a CutParamsRecover column as Gson JSON text, with an empty string
 * standing for null.
 */
package com.peltator.gif.db.convert

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.peltator.gif.db.bean.CutParamsRecover

class CutParamsConverter {
    @TypeConverter
    fun fromImagesJson(stat: CutParamsRecover?): String {
        return if (stat != null) {
            Gson().toJson(stat)
        } else ""
    }

    @TypeConverter
    fun toImagesList(jsonImages: String): CutParamsRecover? {
        // Empty text reads back as null, matching the write side.
        return if (jsonImages.isEmpty()) {
            null
        } else Gson().fromJson(jsonImages, CutParamsRecover::class.java)
    }

}
