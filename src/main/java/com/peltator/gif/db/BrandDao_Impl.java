/*
 * Stores and reads brand entries in the brand_info table, where each row holds an id, a text flag
 * and a content string. The constructor builds three reusable statements on the given database: an
 * insert-or-replace, a delete by id and a delete of every row. insert, delete and deleteAll each
 * run their statement in a transaction that commits only when no exception is thrown. queryAll
 * maps every row back into a BrandBean, highest id first.
 */
package com.peltator.gif.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BrandDao_Impl implements BrandDao {
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter<BrandBean> __insertionAdapterOfBrandBean;
  
  private final EntityDeletionOrUpdateAdapter<BrandBean> __deletionAdapterOfBrandBean;
  
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  public BrandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBrandBean = new EntityInsertionAdapter<BrandBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a bean whose id is still 0 does not store 0
        // as its key. OR REPLACE overwrites a row with a conflicting key instead of failing.
        return "INSERT OR REPLACE INTO `brand_info` (`id`,`is_text`,`brand_content`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrandBean value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; queryAll reads any nonzero
        // value back as true.
        _tmp = value.isText() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // NULL is bound explicitly rather than handing a null string to bindString.
        if (value.getBrandContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBrandContent());
        }
      }
    };
    this.__deletionAdapterOfBrandBean = new EntityDeletionOrUpdateAdapter<BrandBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `brand_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrandBean value) {
        // Only the id is bound, so no other field of the bean affects which row is removed.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from brand_info";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BrandBean brandBean) {
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBrandBean.insert(brandBean);
      // Marking success before endTransaction is what commits. If insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BrandBean brandBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBrandBean.handle(brandBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in the finally block,
    // so it returns for reuse even when the delete throws.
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
  public List<BrandBean> queryAll() {
    final String _sql = "select * from brand_info order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so the loop does not depend on column order; a
      // missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsText = CursorUtil.getColumnIndexOrThrow(_cursor, "is_text");
      final int _cursorIndexOfBrandContent = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_content");
      // The list is sized from the row count, so an empty table gives an empty list rather than
      // null.
      final List<BrandBean> _result = new ArrayList<BrandBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpIsText;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsText);
        _tmpIsText = _tmp != 0;
        final String _tmpBrandContent;
        if (_cursor.isNull(_cursorIndexOfBrandContent)) {
          _tmpBrandContent = null;
        } else {
          _tmpBrandContent = _cursor.getString(_cursorIndexOfBrandContent);
        }
        final BrandBean _item = new BrandBean(_tmpId,_tmpIsText,_tmpBrandContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because this DAO needs no type converters supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
