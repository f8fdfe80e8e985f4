/*
 * Room data access interface for brand_info: insert, delete one row, clear the table, or read
 * every row.
 */
package com.peltator.gif.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * BrandBean的CRUD操作接口
 */
@Dao
interface BrandDao {

    /**
     * REPLACE overwrites a row whose id already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(brandBean: BrandBean)


    @Delete
    fun delete(brandBean: BrandBean)

    
    @Query("DELETE FROM brand_info")
    fun deleteAll()
    
    @Query("SELECT * FROM brand_info")
    fun queryAll(): List<BrandBean>
}
