/*
 * Maps LaunchAppFirstTimeInfo entities to a two-column table. createTable and dropTable manage the
 * table, the bindValues overloads write an entity into a prepared statement, and readKey and the
 * readEntity methods rebuild an entity from a cursor starting at a column offset. The nullable _id
 * is the key; after an insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.lantabex.xiyou.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.elvavio.android.app.model.LaunchAppFirstTimeInfo;

/**
 * DAO for table "LAUNCH_APP_FIRST_TIME_INFO" (entity
 * com.elvavio.android.app.model.LaunchAppFirstTimeInfo), in the form greenDAO's generator gives.
 */
public class LaunchAppFirstTimeInfoDao extends AbstractDao<LaunchAppFirstTimeInfo, Long> {

    public static final String TABLENAME = "LAUNCH_APP_FIRST_TIME_INFO";

    /**
     * Properties of entity LaunchAppFirstTimeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the cursor offsets used when
         * reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VersionCode = new Property(1, int.class, "versionCode", false, "VERSION_CODE");
    }


    public LaunchAppFirstTimeInfoDao(DaoConfig config) {
        super(config);
    }

    public LaunchAppFirstTimeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAUNCH_APP_FIRST_TIME_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION_CODE\" INTEGER NOT NULL );"); // 1: versionCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAUNCH_APP_FIRST_TIME_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LaunchAppFirstTimeInfo entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, and so NULL after clearBindings, which lets
        // AUTOINCREMENT assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // versionCode is a primitive int and its column is NOT NULL, so it is bound on every call.
        stmt.bindLong(2, entity.getVersionCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LaunchAppFirstTimeInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVersionCode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset shifts the column indexes when this entity's columns start later in a row.
        // With offset 0 the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LaunchAppFirstTimeInfo readEntity(Cursor cursor, int offset) {
        LaunchAppFirstTimeInfo entity = new LaunchAppFirstTimeInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1) // versionCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LaunchAppFirstTimeInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionCode(cursor.getInt(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(LaunchAppFirstTimeInfo entity, long rowId) {
        // Stores the generated row id, for example 7, on the entity, so hasKey now returns true
        // and the same object can be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LaunchAppFirstTimeInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LaunchAppFirstTimeInfo entity) {
        // Returns false for an entity that has not been inserted, because its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
