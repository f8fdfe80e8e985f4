/*
 * Room type converter turning an ArrayList of StickerRecover into Gson JSON text and back; the
 * TypeToken carries the generic element type for parsing.
 */
package com.peltator.gif.db.convert

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peltator.gif.db.bean.StickerRecover

class StickerConverter {

    @TypeConverter
    fun fromStickerString(value: String?): ArrayList<StickerRecover>? {
        val listType = object : TypeToken<ArrayList<StickerRecover>>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromStickerArrayList(list: ArrayList<StickerRecover>?): String? {
        return Gson().toJson(list)
    }

}
