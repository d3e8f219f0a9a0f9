/*
 * Maps AdvShowCount objects to the ADV_SHOW_COUNT table for greenDAO. createTable and dropTable
 * manage the table, the two bindValues overloads write an entity's five fields into a statement,
 * and readKey and readEntity read them back from a cursor. Column positions, statement indexes and
 * cursor offsets all follow the Properties order, from key at 0 to count at 4. On insert,
 * updateKeyAfterInsert writes the new row id back into the entity, so a new entity holds its key
 * afterwards.
 */
package com.lantabex.xiyou.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.elvavio.android.app.model.AdvShowCount;

/**
 * DAO for table "ADV_SHOW_COUNT" (entity com.elvavio.android.app.model.AdvShowCount), in the
 * form greenDAO's generator gives.
 */
public class AdvShowCountDao extends AbstractDao<AdvShowCount, Long> {

    public static final String TABLENAME = "ADV_SHOW_COUNT";

    /**
     * Properties of entity AdvShowCount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal. It is the cursor offset used in readEntity, and the
         * statement index in bindValues is one higher, so adding or reordering a property means
         * changing all three places.
         */
        public final static Property Key = new Property(0, Long.class, "key", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Count = new Property(4, Long.class, "count", false, "COUNT");
    }


    public AdvShowCountDao(DaoConfig config) {
        super(config);
    }

    public AdvShowCountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an autoincrement primary key, so a null key lets SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"ADV_SHOW_COUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: key
                "\"ID\" INTEGER," + // 1: id
                "\"TYPE\" TEXT," + // 2: type
                "\"DATE\" TEXT," + // 3: date
                "\"COUNT\" INTEGER);"); // 4: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADV_SHOW_COUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdvShowCount entity) {
        // Clearing first makes every null field go in as NULL; a reused statement would otherwise
        // keep the previous entity's value at that index.
        stmt.clearBindings();

        Long key = entity.getKey();
        if (key != null) {
            stmt.bindLong(1, key);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement, so the two overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdvShowCount entity) {
        stmt.clearBindings();

        Long key = entity.getKey();
        if (key != null) {
            stmt.bindLong(1, key);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AdvShowCount readEntity(Cursor cursor, int offset) {
        // Offsets are relative to the offset the caller passes, so the five columns can start
        // anywhere in the cursor row.
        AdvShowCount entity = new AdvShowCount( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // count
        );
        return entity;
    }

    /**
     * Fills an existing entity in place, field by field, from the same offsets.
     */
    @Override
    public void readEntity(Cursor cursor, AdvShowCount entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(AdvShowCount entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdvShowCount entity) {
        // Accepts a null entity and returns null, while hasKey below expects a non-null entity.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdvShowCount entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity.
        return true;
    }

}
