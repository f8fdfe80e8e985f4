/*
 * Saves and reloads GIF editing state in the gif_recover table: flags, paths, dates, canvas
 * settings, and several list or object fields that four converters turn into strings. The insert
 * adapter flattens a GifRecover into 16 bound parameters, and the read path rebuilds it from the
 * same columns, so both sides must keep columns and converters in step. Deletions go by id,
 * several at once within one transaction. loadAllGifRecover does not query immediately. It returns
 * a Flowable that reruns the query each time gif_recover changes and emits the full array, highest
 * id first.
 */
package com.peltator.gif.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.peltator.gif.db.bean.CutParamsRecover;
import com.peltator.gif.db.bean.GifRecover;
import com.peltator.gif.db.bean.ModifyRecover;
import com.peltator.gif.db.bean.StickerRecover;
import com.peltator.gif.db.convert.CutParamsConverter;
import com.peltator.gif.db.convert.ModifyConverter;
import com.peltator.gif.db.convert.StickerConverter;
import com.peltator.gif.db.convert.StringConverter;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class GifRecoverDao_Impl implements GifRecoverDao {
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter<GifRecover> __insertionAdapterOfGifRecover;
  
  /**
   * The insert adapter and the read callable share these converter instances, so a value written
   * by one converter method is read back by its counterpart on the same object.
   */
  private final StringConverter __stringConverter = new StringConverter();
  
  private final StickerConverter __stickerConverter = new StickerConverter();
  
  private final CutParamsConverter __cutParamsConverter = new CutParamsConverter();
  
  private final ModifyConverter __modifyConverter = new ModifyConverter();
  
  private final EntityDeletionOrUpdateAdapter<GifRecover> __deletionAdapterOfGifRecover;
  
  public GifRecoverDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGifRecover = new EntityInsertionAdapter<GifRecover>(__db) {
      @Override
      public String createQuery() {
        // The sixteen column names must stay in the same order as the binding positions below.
        // nullif stores an id of 0 as NULL instead of as key 0, and OR REPLACE overwrites a row
        // with a conflicting key.
        return "INSERT OR REPLACE INTO `gif_recover` (`id`,`is_video`,`video_url`,`head_image`,`title_date`,`save_date`,`gif_paths`,`sticker_list`,`canvas_type`,`canvas_bg_color`,`canvas_border`,`mSelectedFilterIndex`,`cutParams`,`modifyList`,`mPlayMode`,`mGifSpeed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GifRecover value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // The flag is stored as 1 or 0, and the read side treats any nonzero value as true.
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getVideoUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoUrl());
        }
        if (value.getHeadImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeadImage());
        }
        if (value.getTitleDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitleDate());
        }
        if (value.getSaveDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSaveDate());
        }
        final String _tmp_1;
        // The converter turns the path list into a single string. When the converter returns null,
        // column 7 is set to NULL instead.
        _tmp_1 = GifRecoverDao_Impl.this.__stringConverter.fromArrayList(value.getGifPaths());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = GifRecoverDao_Impl.this.__stickerConverter.fromStickerArrayList(value.getStickers());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        // Canvas and filter settings are plain numbers, bound directly with no null handling.
        stmt.bindLong(9, value.getCanvasType());
        stmt.bindLong(10, value.getCanvasBgColor());
        stmt.bindLong(11, value.getCanvasBorder());
        stmt.bindLong(12, value.getMSelectedFilterIndex());
        final String _tmp_3;
        // The cut parameters object goes through its own converter into column 13, which is set to
        // NULL when the converter gives null.
        _tmp_3 = GifRecoverDao_Impl.this.__cutParamsConverter.fromImagesJson(value.getCutParams());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = GifRecoverDao_Impl.this.__modifyConverter.fromModifyList(value.getModifyList());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_4);
        }
        // Play mode and speed fill positions 15 and 16, matching the last two columns named in the
        // insert text.
        stmt.bindLong(15, value.getMPlayMode());
        stmt.bindLong(16, value.getMGifSpeed());
      }
    };
    this.__deletionAdapterOfGifRecover = new EntityDeletionOrUpdateAdapter<GifRecover>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gif_recover` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GifRecover value) {
        // Only the id picks the row; no other field of the passed object is looked at.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertGifRecover(final GifRecover GifRecover) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert commits only if the adapter finishes. An exception skips
      // setTransactionSuccessful, and endTransaction then rolls back.
      __insertionAdapterOfGifRecover.insert(GifRecover);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUDraft(final GifRecover... gifRecovers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every passed object is deleted inside this one transaction, so either all deletions commit
      // or none do. With no arguments, nothing is deleted.
      __deletionAdapterOfGifRecover.handleMultiple(gifRecovers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<GifRecover[]> loadAllGifRecover() {
    final String _sql = "select * from gif_recover order by id desc";
    // The query object is not released when this method returns, because the callable below reuses
    // it on every rerun. It is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name list tells Room which table's changes rerun the callable. The false argument
    // means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"gif_recover"}, new Callable<GifRecover[]>() {
      @Override
      public GifRecover[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(_cursor, "head_image");
          final int _cursorIndexOfTitleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "title_date");
          final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
          final int _cursorIndexOfGifPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "gif_paths");
          final int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "sticker_list");
          final int _cursorIndexOfCanvasType = CursorUtil.getColumnIndexOrThrow(_cursor, "canvas_type");
          final int _cursorIndexOfCanvasBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "canvas_bg_color");
          final int _cursorIndexOfCanvasBorder = CursorUtil.getColumnIndexOrThrow(_cursor, "canvas_border");
          final int _cursorIndexOfMSelectedFilterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mSelectedFilterIndex");
          final int _cursorIndexOfCutParams = CursorUtil.getColumnIndexOrThrow(_cursor, "cutParams");
          final int _cursorIndexOfModifyList = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyList");
          final int _cursorIndexOfMPlayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mPlayMode");
          final int _cursorIndexOfMGifSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "mGifSpeed");
          // The array is sized from the row count and filled in cursor order through _index, so
          // its length equals the number of rows read.
          final GifRecover[] _result = new GifRecover[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final GifRecover _item;
            final int _tmpId;
            // The id is read as an int, although it was bound with bindLong.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final String _tmpHeadImage;
            if (_cursor.isNull(_cursorIndexOfHeadImage)) {
              _tmpHeadImage = null;
            } else {
              _tmpHeadImage = _cursor.getString(_cursorIndexOfHeadImage);
            }
            final String _tmpTitleDate;
            if (_cursor.isNull(_cursorIndexOfTitleDate)) {
              _tmpTitleDate = null;
            } else {
              _tmpTitleDate = _cursor.getString(_cursorIndexOfTitleDate);
            }
            final String _tmpSaveDate;
            if (_cursor.isNull(_cursorIndexOfSaveDate)) {
              _tmpSaveDate = null;
            } else {
              _tmpSaveDate = _cursor.getString(_cursorIndexOfSaveDate);
            }
            final ArrayList<String> _tmpGifPaths;
            // A NULL column is passed to the converter as null, so the converter's result for null
            // decides the field's value.
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfGifPaths)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfGifPaths);
            }
            // The stored string is turned back into the path list by the counterpart of the
            // fromArrayList call used on insert.
            _tmpGifPaths = __stringConverter.fromString(_tmp_1);
            final ArrayList<StickerRecover> _tmpStickers;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStickers)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStickers);
            }
            _tmpStickers = __stickerConverter.fromStickerString(_tmp_2);
            final int _tmpCanvasType;
            _tmpCanvasType = _cursor.getInt(_cursorIndexOfCanvasType);
            final int _tmpCanvasBgColor;
            _tmpCanvasBgColor = _cursor.getInt(_cursorIndexOfCanvasBgColor);
            final int _tmpCanvasBorder;
            _tmpCanvasBorder = _cursor.getInt(_cursorIndexOfCanvasBorder);
            final int _tmpMSelectedFilterIndex;
            _tmpMSelectedFilterIndex = _cursor.getInt(_cursorIndexOfMSelectedFilterIndex);
            final CutParamsRecover _tmpCutParams;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCutParams)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCutParams);
            }
            // The counterpart of fromImagesJson rebuilds the single cut parameters object from the
            // cutParams column.
            _tmpCutParams = __cutParamsConverter.toImagesList(_tmp_3);
            final ArrayList<ModifyRecover> _tmpModifyList;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfModifyList)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfModifyList);
            }
            _tmpModifyList = __modifyConverter.fromModify(_tmp_4);
            final int _tmpMPlayMode;
            _tmpMPlayMode = _cursor.getInt(_cursorIndexOfMPlayMode);
            final int _tmpMGifSpeed;
            _tmpMGifSpeed = _cursor.getInt(_cursorIndexOfMGifSpeed);
            // Arguments follow the same column order as the insert and must match GifRecover's
            // constructor order.
            _item = new GifRecover(_tmpId,_tmpIsVideo,_tmpVideoUrl,_tmpHeadImage,_tmpTitleDate,_tmpSaveDate,_tmpGifPaths,_tmpStickers,_tmpCanvasType,_tmpCanvasBgColor,_tmpCanvasBorder,_tmpMSelectedFilterIndex,_tmpCutParams,_tmpModifyList,_tmpMPlayMode,_tmpMGifSpeed);
            _result[_index] = _item;
            _index++;
          }
          return _result;
        } finally {
          // The cursor is closed after each run, even if a lookup throws, while the query object
          // is kept for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned here only when the callable itself is collected, after the
        // Flowable is no longer held.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because the converters this class needs are created as its own fields
   * rather than supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
