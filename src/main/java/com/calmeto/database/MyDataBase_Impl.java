/*
 * Implements the abstract database: it builds the SQLite open helper whose callback creates,
 * drops, opens and validates the two tables, registers both tables for change tracking, and lazily
 * hands out one DAO instance per type. On first open createAllTables runs and then onCreate
 * notifies registered callbacks. On every open onOpen records the database and starts invalidation
 * tracking before callbacks run. On a version change the helper runs onPreMigrate, then the
 * migration or dropAllTables, then checks the result against the column lists in onValidateSchema.
 */
package com.calmeto.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.calmeto.database.gps.GpsDao;
import com.calmeto.database.gps.GpsDao_Impl;
import com.calmeto.database.location.LocationDao;
import com.calmeto.database.location.LocationDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDataBase_Impl extends MyDataBase {
  // Cached DAO; volatile so the unsynchronized null check in dao() sees an instance fully
  // published by another thread.
  private volatile LocationDao _locationDao;

  private volatile GpsDao _gpsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 here must equal the @Database version; the first trailing string is the same
    // identity hash that createAllTables stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags must match onValidateSchema exactly or the next open
        // fails validation; AUTOINCREMENT lets an inserted NULL id receive a fresh key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` TEXT, `provider` TEXT, `address` TEXT, `time` INTEGER NOT NULL, `distance` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_gps_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gpsStatus` INTEGER NOT NULL, `date` TEXT, `timeInHours` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash so a later open can tell whether the stored schema
        // matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6568cb5c444cbc61e5c9767cdb5841f6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped, leaving room_master_table; callbacks hear of the
        // destructive migration once both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `tbl_location`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_gps_info`");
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
        // The handle is recorded and tracking initialised before user callbacks, so work done in a
        // callback's onOpen already runs against a tracked database.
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
        // Removes any full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of tbl_location: each Column gives name, SQL type, NOT NULL flag and
        // primary-key position, e.g. id is INTEGER, not null, position 1, while accuracy is
        // nullable TEXT with position 0, meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTblLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsTblLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("accuracy", new TableInfo.Column("accuracy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblLocation.put("distance", new TableInfo.Column("distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblLocation = new TableInfo("tbl_location", _columnsTblLocation, _foreignKeysTblLocation, _indicesTblLocation);
        // Reads the live table's columns, foreign keys and indices; any difference, such as
        // latitude becoming nullable, returns a failed result whose message shows both
        // descriptions.
        final TableInfo _existingTblLocation = TableInfo.read(_db, "tbl_location");
        if (! _infoTblLocation.equals(_existingTblLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_location(com.calmeto.database.location.MyLocation).\n"
                  + " Expected:\n" + _infoTblLocation + "\n"
                  + " Found:\n" + _existingTblLocation);
        }
        // Checked only after tbl_location has passed; the first mismatching table ends validation.
        final HashMap<String, TableInfo.Column> _columnsTblGpsInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsTblGpsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("gpsStatus", new TableInfo.Column("gpsStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("timeInHours", new TableInfo.Column("timeInHours", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblGpsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblGpsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblGpsInfo = new TableInfo("tbl_gps_info", _columnsTblGpsInfo, _foreignKeysTblGpsInfo, _indicesTblGpsInfo);
        final TableInfo _existingTblGpsInfo = TableInfo.read(_db, "tbl_gps_info");
        if (! _infoTblGpsInfo.equals(_existingTblGpsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_gps_info(com.calmeto.database.gps.GpsInfo).\n"
                  + " Expected:\n" + _infoTblGpsInfo + "\n"
                  + " Found:\n" + _existingTblGpsInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6568cb5c444cbc61e5c9767cdb5841f6", "b1cfb257813d7df3cd87add3fa00fdde");
    // Wraps the callback with the database name from the builder and lets the configured factory
    // create the helper; the file opens only when a database is first requested.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so only the two entity tables are observed; a write to either
    // marks it changed and refreshes LiveData queries over it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_location","tbl_gps_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since every row is deleted synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_location`");
      _db.execSQL("DELETE FROM `tbl_gps_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends a full WAL checkpoint writes pending pages into the main file
      // and VACUUM shrinks it; SQLite refuses VACUUM inside a transaction, so it is skipped while
      // an outer one is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocationDao dao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock keeps two threads from building separate instances.
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  @Override
  public GpsDao gpsDao() {
    if (_gpsDao != null) {
      return _gpsDao;
    } else {
      synchronized(this) {
        if(_gpsDao == null) {
          _gpsDao = new GpsDao_Impl(this);
        }
        return _gpsDao;
      }
    }
  }
}
