/*
 * Room type converter between JSON array text and an ArrayList of ModifyRecover; each call in
 * either direction builds a new Gson instance.
 */
package com.peltator.gif.db.convert

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peltator.gif.db.bean.ModifyRecover

class ModifyConverter {

    @TypeConverter
    fun fromModify(value: String?): ArrayList<ModifyRecover> {
        // The TypeToken keeps the element type that erasure would drop.
        val listType = object : TypeToken<ArrayList<ModifyRecover>>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromModifyList(list: ArrayList<ModifyRecover>?): String? {
        return Gson().toJson(list)
    }

}
