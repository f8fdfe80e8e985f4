/*
 * Room row for brand_info with an id generated when left at 0, a text flag and a content string;
 * textSticker and opacity are ignored by Room and never stored.
 */
package com.peltator.gif.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.xiaopo.flying.sticker.TextSticker

@Entity(tableName = "brand_info")
data class BrandBean(@PrimaryKey(autoGenerate = true) var id: Int = 0,
                     @ColumnInfo(name = "is_text") val isText: Boolean = false,
                     @ColumnInfo(name = "brand_content") val brandContent: String = ""){
    @Ignore
    var textSticker: TextSticker?=null
    @Ignore
    var opacity: Float = 1f
}
