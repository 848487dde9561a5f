/*
 * Maps TblLocationMaster to TBL_LOCATION_MASTER for greenDAO. It has static DDL helpers, two
 * binding overloads for the two statement types, and cursor readers that follow the column order
 * id, latitude, longitude, address, date-time. A hook copies the assigned row id back into the
 * entity after an insert. Coordinates are stored as REAL NOT NULL and always bound; the key,
 * address and date-time may be NULL.
 */
package com.calmeto.greendaodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBL_LOCATION_MASTER".
 */
public class TblLocationMasterDao extends AbstractDao<TblLocationMaster, Long> {

    public static final String TABLENAME = "TBL_LOCATION_MASTER";

    /**
     * Properties of entity TblLocationMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals sit one below the bind positions: latitude has ordinal 1, binds at index 2 and
         * is read at offset+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property DateTime = new Property(4, String.class, "dateTime", false, "DATE_TIME");
    }


    public TblLocationMasterDao(DaoConfig config) {
        super(config);
    }

    public TblLocationMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes a repeated create harmless; false lets an existing table raise an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_LOCATION_MASTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"ADDRESS\" TEXT," + // 3: address
                "\"DATE_TIME\" TEXT);"); // 4: dateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_LOCATION_MASTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblLocationMaster entity) {
        // Clearing first matters because statements are reused. Without it, a null address would
        // keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite picks the next AUTOINCREMENT value and
            // never reuses one from a deleted row.
            stmt.bindLong(1, id);
        }
        // Primitive doubles are bound without a null check, so a point with unset coordinates is
        // stored as 0.0, 0.0.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }

        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(5, dateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TblLocationMaster entity) {
        // Does the same binding for the raw SQLiteStatement path. Any column change must be made
        // in both overloads.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }

        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(5, dateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the identity cache can be checked by key before a whole
        // entity is built.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblLocationMaster readEntity(Cursor cursor, int offset) {
        // The coordinates need no null check because their columns are NOT NULL. The text columns
        // map NULL back to null.
        TblLocationMaster entity = new TblLocationMaster( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // latitude
                cursor.getDouble(offset + 2), // longitude
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // dateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TblLocationMaster entity, int offset) {
        // Overwrites every field of the given object, so nothing from its previous row survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblLocationMaster entity, long rowId) {
        // For example, the first point inserted into an empty table gets row id 1. That id is
        // stored in the entity and returned as its key for the identity cache.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblLocationMaster entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TblLocationMaster entity) {
        // true only means an id is set, not that the row exists. Unlike getKey, this expects a
        // non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO issue UPDATE statements for route points.
        return true;
    }

}
