/*
 * Room DAO for the gif_recover table: a Flowable that emits all rows and emits again when the
 * table changes, a replacing insert, and a multi-row delete.
 */
package com.peltator.gif.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltator.gif.db.bean.GifRecover

import io.reactivex.Flowable

@Dao
interface GifRecoverDao {
    @Query("SELECT * FROM gif_recover")
    fun loadAllGifRecover(): Flowable<Array<GifRecover>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGifRecover(gifRecover: GifRecover)

    @Delete
    fun deleteUDraft(vararg gifRecover: GifRecover)

}
