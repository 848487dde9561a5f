/*
 * Maps TblCartProducts to the TBL_CART_PRODUCTS table for greenDAO. Static methods create and drop
 * the table. The bind methods copy an entity into an insert or update statement. The read methods
 * rebuild entities from cursor columns in the fixed order id, product id, product name, quantity.
 * After an insert, updateKeyAfterInsert writes the new row id back into the entity so later
 * updates and deletes can find its row.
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
 * DAO for table "TBL_CART_PRODUCTS".
 */
public class TblCartProductsDao extends AbstractDao<TblCartProducts, Long> {

    public static final String TABLENAME = "TBL_CART_PRODUCTS";

    /**
     * Properties of entity TblCartProducts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the column position that the bind and read offsets rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductId = new Property(1, String.class, "productId", false, "PRODUCT_ID");
        public final static Property ProductName = new Property(2, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Quantity = new Property(3, int.class, "quantity", false, "QUANTITY");
    }


    public TblCartProductsDao(DaoConfig config) {
        super(config);
    }

    public TblCartProductsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes repeated creation harmless; false lets an existing table raise an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_CART_PRODUCTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_ID\" TEXT," + // 1: productId
                "\"PRODUCT_NAME\" TEXT," + // 2: productName
                "\"QUANTITY\" INTEGER NOT NULL );"); // 3: quantity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_CART_PRODUCTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblCartProducts entity) {
        // Statements are cached and reused, so old bindings are cleared first. A null field is
        // then left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id the key stays NULL, so AUTOINCREMENT assigns the next value.
            stmt.bindLong(1, id);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(2, productId);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(3, productName);
        }
        // quantity is primitive, so it is always bound and its NOT NULL column never receives
        // NULL.
        stmt.bindLong(4, entity.getQuantity());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TblCartProducts entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(2, productId);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(3, productName);
        }
        stmt.bindLong(4, entity.getQuantity());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start partway into a wider cursor row. Column offset+0
        // holds the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblCartProducts readEntity(Cursor cursor, int offset) {
        TblCartProducts entity = new TblCartProducts( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productName
                cursor.getInt(offset + 3) // quantity
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TblCartProducts entity, int offset) {
        // Fills an existing object in place rather than allocating a new one, overwriting every
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuantity(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblCartProducts entity, long rowId) {
        // For example, inserting a line with a null id that SQLite stores as row 7 leaves getId()
        // returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblCartProducts entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TblCartProducts entity) {
        // true only means an id is set, not that a row with that id exists. Unlike getKey, this
        // expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run UPDATE statements for this entity type.
        return true;
    }

}
