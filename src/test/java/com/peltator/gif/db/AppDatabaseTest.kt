/*
 * Writes a version-2 database file by hand, with one brand row and one draft row. It then opens
 * AppDatabase over that file at version 4 and checks that both rows read back, with the draft's
 * modifyList empty although the old table has no column for it.
 */
package com.peltator.gif.db

import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import com.peltator.gif.app.GifApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun aVersion2DatabaseKeepsItsBrandsAndDraftsWhenOpenedAtVersion4() {
        val context = GifApplication.context
        val path = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "gif_master.db")
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db -> // what version 2 of the app left
            db.execSQL("CREATE TABLE `brand_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_text` INTEGER NOT NULL, `brand_content` TEXT NOT NULL)")
            db.execSQL("CREATE TABLE `gif_recover` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gif_paths` TEXT NOT NULL DEFAULT '')")
            db.execSQL("INSERT INTO brand_info (is_text, brand_content) VALUES (1, 'my brand')")
            db.execSQL("INSERT INTO gif_recover (gif_paths) VALUES ('[\"/a.png\",\"/b.png\"]')")
            // Setting version writes SQLite's user_version, the number compared on open to decide
            // which upgrades run.
            db.version = 2
        }
        // Clears the cached instance, so getInstance opens the file written above instead of
        // returning one built by an earlier test.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val database = AppDatabase.getInstance(context)
        assertEquals(listOf("my brand"), database.brandDao().queryAll().map { it.brandContent })
        // single() fails unless exactly one draft comes back.
        val draft = database.gifRecoverDao().loadAllGifRecover().blockingFirst().single()
        assertEquals(listOf("/a.png", "/b.png"), draft.gifPaths)
        assertEquals(0, draft.modifyList.size)
    }
}
