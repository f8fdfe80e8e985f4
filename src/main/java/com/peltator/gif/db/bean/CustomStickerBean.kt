/*
 * One custom_sticker row per file, keyed by its path so a path appears once, with a gif flag and a
 * timestamp.
 */
package com.peltator.gif.db.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_sticker")
data class CustomStickerBean(
    @PrimaryKey
    @ColumnInfo(name = "file_path")
    var filePath: String,

    @ColumnInfo(name = "is_gif")
    var isGif: Boolean,

    @ColumnInfo(name = "timestamp")
    var timestamp: Long
)
