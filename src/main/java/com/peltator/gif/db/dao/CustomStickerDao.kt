/*
 * Room DAO for the custom_sticker table: read every row, insert one bean, update or delete one
 * matched by primary key, or clear the whole table.
 */
package com.peltator.gif.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.peltator.gif.db.bean.CustomStickerBean

@Dao
interface CustomStickerDao {
    @Query("SELECT * FROM custom_sticker")
    fun queryAll():MutableList<CustomStickerBean>

    @Delete
    fun delete(customStickerBean: CustomStickerBean)

    @Update
    fun update(customStickerBean: CustomStickerBean)

    @Insert
    fun insert(customStickerBean: CustomStickerBean)

    @Query("DELETE FROM custom_sticker")
    fun deleteAll()

}
