/*
 * Implements LocationDao by hand over a RoomDatabase. The constructor prepares an insertion
 * adapter and a reusable delete statement. Each method first checks it is not inside a suspending
 * transaction. Insert and delete each run in their own transaction, so they either commit fully or
 * roll back. The read maps every cursor row by column name onto a new MyLocation. Statements and
 * cursors are released in finally blocks, so they return to Room's pools even when a query throws.
 */
package com.calmeto.database.location;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MyLocation> __insertionAdapterOfMyLocation;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllLocations;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyLocation = new EntityInsertionAdapter<MyLocation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0): a new MyLocation with id 0 gets the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `tbl_location` (`id`,`latitude`,`longitude`,`accuracy`,`provider`,`address`,`time`,`distance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyLocation value) {
        // The raw id is bound, including 0, so nullif can turn 0 into NULL and let SQLite assign
        // the key. Any other id is inserted as given, and a clash aborts.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        // Nullable text is bound as SQL NULL, because bindString rejects a null value.
        if (value.getAccuracy() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccuracy());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProvider());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddress());
        }
        // time is a primitive long, so it is always bound and an unset time is stored as 0.
        stmt.bindLong(7, value.getTime());
        if (value.getDistance() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDistance());
        }
      }
    };
    // Compiled once and handed out through acquire and release, so repeated deletes reuse the same
    // statement.
    this.__preparedStmtOfRemoveAllLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_location";
        return _query;
      }
    };
  }

  @Override
  public Long insertLocation(MyLocation myLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid. On a conflict, ABORT throws before setTransactionSuccessful, so
      // endTransaction rolls the insert back.
      long _result = __insertionAdapterOfMyLocation.insertAndReturnId(myLocation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllLocations() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, so this statement is
    // held for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllLocations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllLocations.release(_stmt);
    }
  }

  @Override
  public List<MyLocation> fetchAllLocations() {
    final String _sql = "select * from tbl_location order by time";
    // Takes no bind arguments. RoomSQLiteQuery objects are pooled, which is why it is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the live cursor is read directly without copying; null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, so the column order in the table does not matter. A
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      // getCount only presizes the list. An empty table gives an empty list, never null.
      final List<MyLocation> _result = new ArrayList<MyLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyLocation _item;
        _item = new MyLocation();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        // getString returns null for a NULL column, so the nullable text fields come back as null.
        _item.setAccuracy(_cursor.getString(_cursorIndexOfAccuracy));
        _item.setProvider(_cursor.getString(_cursorIndexOfProvider));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setDistance(_cursor.getString(_cursorIndexOfDistance));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
