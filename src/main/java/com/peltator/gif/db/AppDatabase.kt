/*
 * Opens one Room database holding brand, draft-recovery and custom-sticker tables, and upgrades
 * older files to schema version 4. Callers get the shared instance through getInstance and reach
 * each table through its DAO accessor. On upgrade, Room chains the registered migrations from the
 * stored version, so a version 1 file runs 1→2, 2→3, then 3→4.
 */
package com.peltator.gif.db

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.peltator.gif.db.bean.CustomStickerBean
import com.peltator.gif.db.bean.GifRecover
import com.peltator.gif.db.dao.CustomStickerDao
import com.peltator.gif.db.dao.GifRecoverDao
import java.io.File

@Database(entities = [BrandBean::class, GifRecover::class, CustomStickerBean::class],version = 4)
abstract class AppDatabase: RoomDatabase() {

    abstract fun brandDao(): BrandDao
    abstract fun gifRecoverDao(): GifRecoverDao
    abstract fun customStickerDao(): CustomStickerDao

    /**
     * 单例
     */
    companion object{
        @Volatile
        private var instance:AppDatabase?=null

        fun getInstance(context: Context):AppDatabase{
            if (instance==null){
                // The file is placed in the app's external Documents directory, or in internal
                // storage when that directory is unavailable (null). In both cases the name passed
                // to Room is a full path rather than a bare database name.
                var dbpath = (context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath ?:
                context.filesDir.absolutePath)+ File.separator+"gif_master.db"
                Log.e("----", "db path $dbpath")
                // The instance is built only while the field is null; later calls reuse it.
                // Queries on this database are allowed on the main thread. If the stored version
                // has no chain of registered migrations to 4, the destructive fallback drops and
                // recreates the tables, losing their rows.
                instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java,dbpath)
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Version 2 gif_recover has only id and gif_paths; MIGRATION_2_3 adds the rest.
                // The DEFAULT '' lets the NOT NULL column accept inserts that omit gif_paths.
                database.execSQL("CREATE TABLE IF NOT EXISTS `gif_recover` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gif_paths` TEXT NOT NULL DEFAULT '')")
            }
        }

        // gif_recover gets the columns that version 3 has (those MIGRATION_3_4 copies), with the values of a new draft
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Each column needs its own ALTER statement, because SQLite adds only one column
                // per ALTER TABLE.
                listOf(
                    "`is_video` INTEGER NOT NULL DEFAULT 0", "`video_url` TEXT NOT NULL DEFAULT ''", "`head_image` TEXT",
                    "`title_date` TEXT NOT NULL DEFAULT ''", "`save_date` TEXT NOT NULL DEFAULT ''", "`sticker_list` TEXT",
                    "`canvas_type` INTEGER NOT NULL DEFAULT 0", "`canvas_bg_color` INTEGER NOT NULL DEFAULT -1",
                    "`canvas_border` INTEGER NOT NULL DEFAULT -1", "`mSelectedFilterIndex` INTEGER NOT NULL DEFAULT 0",
                    "`cutParams` TEXT DEFAULT ''", "`modifyList` TEXT NOT NULL DEFAULT '[]'", "`mPlayMode` INTEGER NOT NULL DEFAULT 0",
                    "`mGifSpeed` INTEGER NOT NULL DEFAULT 1000"
                ).forEach { database.execSQL("ALTER TABLE gif_recover ADD COLUMN $it") }
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 1. New custom sticker table
                database.execSQL("CREATE TABLE IF NOT EXISTS `custom_sticker` (`file_path` TEXT NOT NULL, `is_gif` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`file_path`))")

                // 2. Rebuild brand_info and copy its rows over
                database.execSQL("CREATE TABLE IF NOT EXISTS `brand_info_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_text` INTEGER NOT NULL, `brand_content` TEXT NOT NULL)")
                // Ids are copied explicitly, so existing brand rows keep their primary keys.
                database.execSQL("INSERT INTO brand_info_new (id, is_text, brand_content) SELECT id, is_text, brand_content FROM brand_info")
                database.execSQL("DROP TABLE brand_info")
                // The rename has to follow the drop, because the brand_info name is still taken
                // until then.
                database.execSQL("ALTER TABLE brand_info_new RENAME TO brand_info")

                // 3. Rebuild gif_recover with the new schema
                database.execSQL("CREATE TABLE IF NOT EXISTS `gif_recover_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_video` INTEGER NOT NULL, `video_url` TEXT NOT NULL, `head_image` TEXT, `title_date` TEXT NOT NULL, `save_date` TEXT NOT NULL, `gif_paths` TEXT NOT NULL, `sticker_list` TEXT, `canvas_type` INTEGER NOT NULL, `canvas_bg_color` INTEGER NOT NULL, `canvas_border` INTEGER NOT NULL, `mSelectedFilterIndex` INTEGER NOT NULL, `cutParams` TEXT, `modifyList` TEXT NOT NULL, `mPlayMode` INTEGER NOT NULL, `mGifSpeed` INTEGER NOT NULL)")

                // 4. Copy the old gif_recover rows into the new table
                database.execSQL("INSERT INTO gif_recover_new (id, is_video, video_url, head_image, title_date, save_date, gif_paths, sticker_list, canvas_type, canvas_bg_color, canvas_border, mSelectedFilterIndex, cutParams, modifyList, mPlayMode, mGifSpeed) SELECT id, is_video, video_url, head_image, title_date, save_date, gif_paths, sticker_list, canvas_type, canvas_bg_color, canvas_border, mSelectedFilterIndex, cutParams, modifyList, mPlayMode, mGifSpeed FROM gif_recover")

                // The old table is dropped only after its rows have been copied into
                // gif_recover_new. Its columns came from ALTER TABLE with DEFAULT clauses, while
                // the rebuilt table declares them without defaults.
                database.execSQL("DROP TABLE gif_recover")
                database.execSQL("ALTER TABLE gif_recover_new RENAME TO gif_recover")
            }
        }
    }
}
