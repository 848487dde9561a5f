/*
 * Implements GpsDao against the shared RoomDatabase. The constructor prepares insertion, deletion
 * and update adapters plus a reusable delete-all statement, each binding GpsInfo getters to SQL
 * parameters by position. Every write runs in its own transaction, committed only if the statement
 * returns without throwing. fetchAllGpsInfo reads rows synchronously into new GpsInfo objects,
 * while getGpsInfo binds the id once and returns LiveData that reruns the query whenever
 * tbl_gps_info is reported changed.
 */
package com.calmeto.database.gps;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsDao_Impl implements GpsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsInfo> __insertionAdapterOfGpsInfo;

  private final EntityDeletionOrUpdateAdapter<GpsInfo> __deletionAdapterOfGpsInfo;

  private final EntityDeletionOrUpdateAdapter<GpsInfo> __updateAdapterOfGpsInfo;

  // Shared delete-all statement: acquire() hands out the compiled statement and release() returns
  // it for reuse.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllGpsInfo;

  public GpsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsInfo = new EntityInsertionAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the default for a new GpsInfo, into NULL so AUTOINCREMENT
        // assigns the next key; any other id is inserted as given and ABORT fails on a duplicate.
        return "INSERT OR ABORT INTO `tbl_gps_info` (`id`,`gpsStatus`,`date`,`timeInHours`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGpsStatus());
        // Nullable strings need an explicit bindNull; a null date is stored as SQL NULL.
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getTimeInHours() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeInHours());
        }
      }
    };
    this.__deletionAdapterOfGpsInfo = new EntityDeletionOrUpdateAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tbl_gps_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGpsInfo = new EntityDeletionOrUpdateAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 rewrites id and parameter 5 selects the row, both from getId(), so the key
        // never changes; an id with no row updates nothing.
        return "UPDATE OR ABORT `tbl_gps_info` SET `id` = ?,`gpsStatus` = ?,`date` = ?,`timeInHours` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGpsStatus());
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getTimeInHours() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeInHours());
        }
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfRemoveAllGpsInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_gps_info";
        return _query;
      }
    };
  }

  @Override
  public Long insertGpsInfo(GpsInfo gpsInfo) {
    // Guards against mixing this blocking call with a suspending transaction on the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; for an inserted id of 0 this is the key SQLite assigned, e.g. 1
      // for the first row of an empty table.
      long _result = __insertionAdapterOfGpsInfo.insertAndReturnId(gpsInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGpsInfo(GpsInfo gpsInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only; the other fields of gpsInfo are ignored, and an id with no row deletes
      // nothing.
      __deletionAdapterOfGpsInfo.handle(gpsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGpsInfo(GpsInfo gpsInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGpsInfo.handle(gpsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllGpsInfo() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally even if the delete throws, so the
    // statement always goes back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllGpsInfo.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllGpsInfo.release(_stmt);
    }
  }

  @Override
  public List<GpsInfo> fetchAllGpsInfo() {
    final String _sql = "select * from tbl_gps_info";
    // Pooled query with no bind arguments, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsStatus");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInHours");
      // Capacity comes from the row count; an empty table yields an empty list, never null.
      final List<GpsInfo> _result = new ArrayList<GpsInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsInfo _item;
        _item = new GpsInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpGpsStatus;
        _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
        _item.setGpsStatus(_tmpGpsStatus);
        final String _tmpDate;
        // date and timeInHours may be NULL and come back as null strings.
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpTimeInHours;
        _tmpTimeInHours = _cursor.getString(_cursorIndexOfTimeInHours);
        _item.setTimeInHours(_tmpTimeInHours);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<GpsInfo> getGpsInfo(int uid) {
    final String _sql = "SELECT * FROM tbl_gps_info WHERE id =?";
    // One argument slot, bound once here and reused on every rerun of the LiveData query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    // Observes tbl_gps_info only; false means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tbl_gps_info"}, false, new Callable<GpsInfo>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public GpsInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInHours");
          final GpsInfo _result;
          // Reads only the first row; an id with no match yields null, so observers receive null
          // rather than an exception.
          if(_cursor.moveToFirst()) {
            _result = new GpsInfo();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpGpsStatus;
            _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
            _result.setGpsStatus(_tmpGpsStatus);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _result.setDate(_tmpDate);
            final String _tmpTimeInHours;
            _tmpTimeInHours = _cursor.getString(_cursorIndexOfTimeInHours);
            _result.setTimeInHours(_tmpTimeInHours);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
