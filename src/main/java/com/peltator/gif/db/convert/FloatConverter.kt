package com.peltator.gif.db.convert

import androidx.room.TypeConverter

class FloatConverter {
    // Stores the floats as one ";"-separated string
    @TypeConverter
    fun fromArrayListOfFloats(list: ArrayList<Float>?): String {
        // A null list is stored as "", which reads back as an empty list, not null.
        return list?.joinToString(";") { it.toString() }.orEmpty()
    }

    // Parts that are not valid floats are skipped
    @TypeConverter
    fun toArrayListOfFloats(string: String?): ArrayList<Float> =
            string?.split(";")?.mapNotNull { it.toFloatOrNull() }?.let { ArrayList(it) }
                    ?: ArrayList()

}
