/*
 * Maps HistoryBean objects to rows of the HISTORY_BEAN table and back for greenDAO. The
 * createdTime field is the primary key in the _id column, an INTEGER PRIMARY KEY, so an entity
 * saved without it receives the row id, which updateKeyAfterInsert writes back into it. bindValues
 * fills statements by column position 1..7, and both readEntity methods read the same seven
 * columns from a cursor starting at an offset, in the ordinal order of Properties. createTable and
 * dropTable manage the table itself.
 */
package com.gartera.massager2.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gartera.massager2.bean.HistoryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_BEAN".
 */
public class HistoryBeanDao extends AbstractDao<HistoryBean, Long> {

    public static final String TABLENAME = "HISTORY_BEAN";

    /**
     * Properties of entity HistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0..6 equal the cursor offsets in readEntity and, plus one, the bind positions
         * in bindValues; changing one order means changing all of them.
         */
        public final static Property CreatedTime = new Property(0, Long.class, "createdTime", true, "_id");
        public final static Property DurationTime = new Property(1, int.class, "durationTime", false, "DURATION_TIME");
        public final static Property Pain = new Property(2, int.class, "pain", false, "PAIN");
        public final static Property MassageFamily = new Property(3, int.class, "massageFamily", false, "MASSAGE_FAMILY");
        public final static Property MassageType = new Property(4, int.class, "massageType", false, "MASSAGE_TYPE");
        public final static Property Level = new Property(5, int.class, "level", false, "LEVEL");
        public final static Property Date = new Property(6, String.class, "date", false, "DATE");
    }


    public HistoryBeanDao(DaoConfig config) {
        super(config);
    }

    public HistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this can run against a database that already has the table without
        // an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id may hold NULL; every other column is NOT NULL, so a HistoryBean whose date is
        // null cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: createdTime
                "\"DURATION_TIME\" INTEGER NOT NULL ," + // 1: durationTime
                "\"PAIN\" INTEGER NOT NULL ," + // 2: pain
                "\"MASSAGE_FAMILY\" INTEGER NOT NULL ," + // 3: massageFamily
                "\"MASSAGE_TYPE\" INTEGER NOT NULL ," + // 4: massageType
                "\"LEVEL\" INTEGER NOT NULL ," + // 5: level
                "\"DATE\" TEXT NOT NULL );"); // 6: date
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryBean entity) {
        // Clearing first leaves position 1 unbound, and so NULL, when createdTime is null, letting
        // SQLite assign a new row id instead of reusing a key bound earlier on this statement.
        stmt.clearBindings();

        Long createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindLong(1, createdTime);
        }
        stmt.bindLong(2, entity.getDurationTime());
        stmt.bindLong(3, entity.getPain());
        stmt.bindLong(4, entity.getMassageFamily());
        stmt.bindLong(5, entity.getMassageType());
        stmt.bindLong(6, entity.getLevel());
        stmt.bindString(7, entity.getDate());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryBean entity) {
        // Same binding as the DatabaseStatement overload, for a plain SQLiteStatement.
        stmt.clearBindings();

        Long createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindLong(1, createdTime);
        }
        stmt.bindLong(2, entity.getDurationTime());
        stmt.bindLong(3, entity.getPain());
        stmt.bindLong(4, entity.getMassageFamily());
        stmt.bindLong(5, entity.getMassageType());
        stmt.bindLong(6, entity.getLevel());
        stmt.bindString(7, entity.getDate());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's first column sits in the row, so its columns can follow
        // others in a joined query; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public HistoryBean readEntity(Cursor cursor, int offset) {
        HistoryBean entity = new HistoryBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // createdTime
                cursor.getInt(offset + 1), // durationTime
                cursor.getInt(offset + 2), // pain
                cursor.getInt(offset + 3), // massageFamily
                cursor.getInt(offset + 4), // massageType
                cursor.getInt(offset + 5), // level
                cursor.getString(offset + 6) // date
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HistoryBean entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructing
        // version.
        entity.setCreatedTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDurationTime(cursor.getInt(offset + 1));
        entity.setPain(cursor.getInt(offset + 2));
        entity.setMassageFamily(cursor.getInt(offset + 3));
        entity.setMassageType(cursor.getInt(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
        entity.setDate(cursor.getString(offset + 6));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(HistoryBean entity, long rowId) {
        // For example, inserting with createdTime null into an empty table gives row id 1, which
        // becomes the entity's key.
        entity.setCreatedTime(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(HistoryBean entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getCreatedTime();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(HistoryBean entity) {
        // A null createdTime marks an entity that has not been inserted yet.
        return entity.getCreatedTime() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing instances to be changed after loading, as updateKeyAfterInsert and the
        // in-place readEntity do.
        return true;
    }
}
