/*
 * Stand-in for the LitePal ORM library: base class of the stored models. Rows live in the
 * SQLite database of org.litepal.LitePal (call LitePal.initialize(Context) first); the table of
 * a model class is made from its fields (see ModelTable). Every value goes to SQLite as a
 * parameter; conditions are LitePal-style: {"clause with ?", value, value...}.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;


public class DataSupport {
    /**
     * Row id of this object, 0 while it has not been saved.
     */
    private long baseObjId;

    protected DataSupport() {
    }

    void setBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object, or writes all its fields (nulls included) to its row once saved.
     * Returns false when the database refuses the row, e.g. a duplicate value of a unique column.
     */
    public synchronized boolean save() {
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = table.open();
        try {
            if (isSaved()) {
                return db.update(table.name, table.values(this), "id = ?",
                        new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insertOrThrow(table.name, "id", table.values(this));
            table.assignId(this, id);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Deletes this object's row; afterwards the object counts as not saved.
     */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /**
     * Deletes the rows matching the conditions, or every row without conditions.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        return table.open().delete(table.name, ModelTable.clause(conditions), ModelTable.args(conditions));
    }

    /**
     * Writes the given column values to the rows matching the conditions (all rows without
     * conditions). Keys are column names, i.e. field names.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        return table.open().update(table.name, values, ModelTable.clause(conditions), ModelTable.args(conditions));
    }

    static int count(ModelTable table, String[] conditions) {
        return (int) DatabaseUtils.queryNumEntries(table.open(), table.name, ModelTable.clause(conditions),
                ModelTable.args(conditions));
    }
}
