/*
 * Creates, opens, checks and empties the app's SQLite database through Room, which holds three
 * tables: brand_info, gif_recover and custom_sticker. createOpenHelper hands Room a delegate that
 * builds the tables, drops them, checks the schema and passes lifecycle events on to the
 * registered callbacks. When the database opens, onOpen stores it and starts the invalidation
 * tracker, which watches the same three table names. The DAO accessors each create their instance
 * lazily and share it with every caller. A schema change has to be made alike in createAllTables,
 * dropAllTables, onValidateSchema, clearAllTables and the tracker's table list.
 */
package com.peltator.gif.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.peltator.gif.db.dao.CustomStickerDao;
import com.peltator.gif.db.dao.CustomStickerDao_Impl;
import com.peltator.gif.db.dao.GifRecoverDao;
import com.peltator.gif.db.dao.GifRecoverDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database behind AppDatabase: it supplies the open helper, the invalidation tracker, the
 * converter requirements and one lazily built DAO per interface.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Stays null until brandDao() is first called; volatile so that a thread reading it outside the
   * lock sees a fully built instance.
   */
  private volatile BrandDao _brandDao;

  private volatile GifRecoverDao _gifRecoverDao;

  private volatile CustomStickerDao _customStickerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each CREATE statement must match the TableInfo built for the same table in
        // onValidateSchema, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `brand_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_text` INTEGER NOT NULL, `brand_content` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gif_recover` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_video` INTEGER NOT NULL, `video_url` TEXT NOT NULL, `head_image` TEXT, `title_date` TEXT NOT NULL, `save_date` TEXT NOT NULL, `gif_paths` TEXT NOT NULL, `sticker_list` TEXT, `canvas_type` INTEGER NOT NULL, `canvas_bg_color` INTEGER NOT NULL, `canvas_border` INTEGER NOT NULL, `mSelectedFilterIndex` INTEGER NOT NULL, `cutParams` TEXT, `modifyList` TEXT NOT NULL, `mPlayMode` INTEGER NOT NULL, `mGifSpeed` INTEGER NOT NULL)");
        // Keyed by file_path, so two rows for the same path collide on the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_sticker` (`file_path` TEXT NOT NULL, `is_gif` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`file_path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE keeps a single identity row, so running this again
        // overwrites the row instead of adding one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4bad05dfa9b9d5822d7a62a1e4c8e717')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; all data in the three tables is lost before the
        // callbacks below are told.
        _db.execSQL("DROP TABLE IF EXISTS `brand_info`");
        _db.execSQL("DROP TABLE IF EXISTS `gif_recover`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_sticker`");
        // mCallbacks is null when no callback was registered, so each loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and tracking is started before user callbacks run, so those
        // callbacks can already query through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before migration; none of the three tables here is
        // an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing has to be rebuilt after migration because onPreMigrate removed no triggers needed
      // here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBrandInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsBrandInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrandInfo.put("is_text", new TableInfo.Column("is_text", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrandInfo.put("brand_content", new TableInfo.Column("brand_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBrandInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBrandInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBrandInfo = new TableInfo("brand_info", _columnsBrandInfo, _foreignKeysBrandInfo, _indicesBrandInfo);
        final TableInfo _existingBrandInfo = TableInfo.read(_db, "brand_info");
        // The first table that differs returns at once, so the tables after it are not checked on
        // that open.
        if (! _infoBrandInfo.equals(_existingBrandInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "brand_info(com.peltator.gif.db.BrandBean).\n"
                  + " Expected:\n" + _infoBrandInfo + "\n"
                  + " Found:\n" + _existingBrandInfo);
        }
        // Capacity 16 matches the sixteen columns of gif_recover.
        final HashMap<String, TableInfo.Column> _columnsGifRecover = new HashMap<String, TableInfo.Column>(16);
        _columnsGifRecover.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("head_image", new TableInfo.Column("head_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("title_date", new TableInfo.Column("title_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("save_date", new TableInfo.Column("save_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("gif_paths", new TableInfo.Column("gif_paths", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("sticker_list", new TableInfo.Column("sticker_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("canvas_type", new TableInfo.Column("canvas_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("canvas_bg_color", new TableInfo.Column("canvas_bg_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("canvas_border", new TableInfo.Column("canvas_border", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("mSelectedFilterIndex", new TableInfo.Column("mSelectedFilterIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("cutParams", new TableInfo.Column("cutParams", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("modifyList", new TableInfo.Column("modifyList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("mPlayMode", new TableInfo.Column("mPlayMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGifRecover.put("mGifSpeed", new TableInfo.Column("mGifSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGifRecover = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGifRecover = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGifRecover = new TableInfo("gif_recover", _columnsGifRecover, _foreignKeysGifRecover, _indicesGifRecover);
        final TableInfo _existingGifRecover = TableInfo.read(_db, "gif_recover");
        if (! _infoGifRecover.equals(_existingGifRecover)) {
          return new RoomOpenHelper.ValidationResult(false, "gif_recover(com.peltator.gif.db.bean.GifRecover).\n"
                  + " Expected:\n" + _infoGifRecover + "\n"
                  + " Found:\n" + _existingGifRecover);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomSticker = new HashMap<String, TableInfo.Column>(3);
        _columnsCustomSticker.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomSticker.put("is_gif", new TableInfo.Column("is_gif", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomSticker.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomSticker = new TableInfo("custom_sticker", _columnsCustomSticker, _foreignKeysCustomSticker, _indicesCustomSticker);
        final TableInfo _existingCustomSticker = TableInfo.read(_db, "custom_sticker");
        if (! _infoCustomSticker.equals(_existingCustomSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_sticker(com.peltator.gif.db.bean.CustomStickerBean).\n"
                  + " Expected:\n" + _infoCustomSticker + "\n"
                  + " Found:\n" + _existingCustomSticker);
        }
        // Reached only when all three tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4bad05dfa9b9d5822d7a62a1e4c8e717", "770133b1291d07f1db2840cf08347d45");
    // The file name comes from the Room configuration; Room's convention is that a null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses whichever factory the configuration carries, so the actual SQLite helper can be swapped
    // without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no FTS shadow tables and no views. The varargs names
    // must be the created tables, or writes to a missing one will not notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "brand_info","gif_recover","custom_sticker");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread assertion runs first, before any deletion.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `brand_info`");
      _db.execSQL("DELETE FROM `gif_recover`");
      _db.execSQL("DELETE FROM `custom_sticker`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when a delete throws, which rolls back if
      // setTransactionSuccessful was not reached.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file, so VACUUM can then shrink
      // the file; the cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation declares, so Room can
    // check they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BrandDao.class, BrandDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GifRecoverDao.class, GifRecoverDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomStickerDao.class, CustomStickerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BrandDao brandDao() {
    // Double-checked locking: the common non-null path takes no lock, and the second check inside
    // the lock stops two threads from each building a DAO.
    if (_brandDao != null) {
      return _brandDao;
    } else {
      synchronized(this) {
        if(_brandDao == null) {
          _brandDao = new BrandDao_Impl(this);
        }
        return _brandDao;
      }
    }
  }

  @Override
  public GifRecoverDao gifRecoverDao() {
    // Same lazy pattern as brandDao, guarded by the same monitor, this database instance.
    if (_gifRecoverDao != null) {
      return _gifRecoverDao;
    } else {
      synchronized(this) {
        if(_gifRecoverDao == null) {
          _gifRecoverDao = new GifRecoverDao_Impl(this);
        }
        return _gifRecoverDao;
      }
    }
  }

  @Override
  public CustomStickerDao customStickerDao() {
    // Same pattern again; every accessor returns one shared DAO bound to this database.
    if (_customStickerDao != null) {
      return _customStickerDao;
    } else {
      synchronized(this) {
        if(_customStickerDao == null) {
          _customStickerDao = new CustomStickerDao_Impl(this);
        }
        return _customStickerDao;
      }
    }
  }
}
