/*
 * Keeps custom stickers in the custom_sticker table, keyed by file path, with a GIF flag and a
 * timestamp on each row. The constructor prepares four statements: an insert-or-replace, a delete
 * and an update that each find their row by file_path, and a statement that empties the table.
 * Every write runs in its own transaction that commits only if the statement finishes without an
 * exception. queryAll returns all rows, earliest timestamp first.
 */
package com.peltator.gif.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.peltator.gif.db.bean.CustomStickerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CustomStickerDao_Impl implements CustomStickerDao {
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter<CustomStickerBean> __insertionAdapterOfCustomStickerBean;
  
  private final EntityDeletionOrUpdateAdapter<CustomStickerBean> __deletionAdapterOfCustomStickerBean;
  
  private final EntityDeletionOrUpdateAdapter<CustomStickerBean> __updateAdapterOfCustomStickerBean;
  
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  public CustomStickerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomStickerBean = new EntityInsertionAdapter<CustomStickerBean>(__db) {
      @Override
      public String createQuery() {
        // Because of OR REPLACE, inserting a path that is already present overwrites that row's
        // flag and timestamp instead of raising a conflict.
        return "INSERT OR REPLACE INTO `custom_sticker` (`file_path`,`is_gif`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomStickerBean value) {
        if (value.getFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilePath());
        }
        final int _tmp;
        _tmp = value.isGif() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getTimestamp());
      }
    };
    // Rows are matched by file_path only. A null path binds NULL, and NULL = NULL is not true in
    // SQL, so such a delete removes nothing.
    this.__deletionAdapterOfCustomStickerBean = new EntityDeletionOrUpdateAdapter<CustomStickerBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `custom_sticker` WHERE `file_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomStickerBean value) {
        if (value.getFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilePath());
        }
      }
    };
    this.__updateAdapterOfCustomStickerBean = new EntityDeletionOrUpdateAdapter<CustomStickerBean>(__db) {
      @Override
      public String createQuery() {
        // The path is bound both as the new value and as the WHERE key. An update therefore
        // changes is_gif and timestamp on the row with the same path but can never rename it. OR
        // ABORT undoes just this statement on a constraint violation.
        return "UPDATE OR ABORT `custom_sticker` SET `file_path` = ?,`is_gif` = ?,`timestamp` = ? WHERE `file_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomStickerBean value) {
        if (value.getFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFilePath());
        }
        final int _tmp;
        _tmp = value.isGif() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getTimestamp());
        // Parameter 4 repeats the path from parameter 1 to pick the row to update, so a null path
        // matches no row.
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from custom_sticker";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CustomStickerBean customStickerBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfCustomStickerBean.insert(customStickerBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CustomStickerBean customStickerBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCustomStickerBean.handle(customStickerBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CustomStickerBean customStickerBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update that matches no row changes nothing and does not throw; the transaction still
      // commits.
      __updateAdapterOfCustomStickerBean.handle(customStickerBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back for reuse even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<CustomStickerBean> queryAll() {
    // Ascending timestamp puts the earliest-saved sticker first. For rows with equal timestamps,
    // the query fixes no order.
    final String _sql = "select * from custom_sticker order by timestamp asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfIsGif = CursorUtil.getColumnIndexOrThrow(_cursor, "is_gif");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized from the cursor's row count; an empty table yields an empty list.
      final List<CustomStickerBean> _result = new ArrayList<CustomStickerBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomStickerBean _item;
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final boolean _tmpIsGif;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGif);
        // is_gif was written as 1 or 0, and any nonzero value reads back as true.
        _tmpIsGif = _tmp != 0;
        final long _tmpTimestamp;
        // The value is read as a long to match the bindLong used when writing, so values beyond
        // int range come back intact.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new CustomStickerBean(_tmpFilePath,_tmpIsGif,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because nothing outside this class must supply converters to it.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
