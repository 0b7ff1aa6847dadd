/*
 * Stand-in for the LitePal ORM library: maps a DataSupport model class to its SQLite table.
 * Every non-static, non-transient field of a storable type (numbers, boolean, char, String,
 * Date, byte[]) of the class and its superclasses below DataSupport becomes a column named
 * after the field in lower case. A field named "id" holds the row id, which is the primary key.
 * The table is named after the class's simple name in lower case.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds one mapping per model class by reflection and caches it in of. The table itself is
 * created only when open first runs for the current database. After that, values, assignId and
 * read convert between model fields and rows, using mFields and mColumns, whose entries stay
 * index-aligned.
 */
final class ModelTable {
    private static final Map<Class<?>, ModelTable> sTables = new HashMap<>();
    /**
     * Tables known to exist in sCreatedIn. A new database (LitePal re-initialised) starts empty.
     */
    private static final Set<String> sCreated = new HashSet<>();
    private static SQLiteDatabase sCreatedIn;

    final String name;
    private final String mCreateSql;
    private final Class<?> mModelClass;
    private final Field mIdField;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mColumns = new ArrayList<>();

    private ModelTable(Class<?> modelClass) {
        mModelClass = modelClass;
        name = "\"" + modelClass.getSimpleName().toLowerCase(Locale.US) + "\"";
        Field idField = null;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                String type = sqlType(field.getType());
                // A field of any type that sqlType does not know is skipped here, such as an
                // associated model or a list. LitePal maps associations to foreign-key columns or
                // join tables instead.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || type == null) {
                    continue;
                }
                String column = field.getName().toLowerCase(Locale.US);
                field.setAccessible(true);
                if (column.equals("id")) {
                    if (idField == null && type.equals("INTEGER")) {
                        idField = field;
                    }
                    continue;
                }
                if (mColumns.contains(column)) {
                    continue;
                }
                mFields.add(field);
                mColumns.add(column);
                sql.append(", \"").append(column).append("\" ").append(type);
                // Only the unique flag of @Column is read. In this stub a field marked ignore
                // still becomes a column, and nullable and defaultValue add no constraint, whereas
                // LitePal honours all of these.
                Column annotation = field.getAnnotation(Column.class);
                if (annotation != null && annotation.unique()) {
                    sql.append(" UNIQUE");
                }
            }
        }
        mIdField = idField;
        mCreateSql = sql.append(")").toString();
    }

    static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = sTables.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            sTables.put(modelClass, table);
        }
        return table;
    }

    /**
     * The database, with this model's table created if it was not there yet.
     */
    SQLiteDatabase open() {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (ModelTable.class) {
            if (db != sCreatedIn) {
                sCreated.clear();
                sCreatedIn = db;
            }
            if (!sCreated.contains(name)) {
                // Each table is made lazily with CREATE TABLE IF NOT EXISTS, so an existing table
                // never gains columns for new fields. LitePal builds its tables from the
                // litepal.xml mappings and alters them when the database version is raised.
                db.execSQL(mCreateSql);
                sCreated.add(name);
            }
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /**
     * Column values of the model, keyed by quoted column name.
     */
    ContentValues values(DataSupport model) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < mFields.size(); i++) {
            Object value;
            try {
                value = mFields.get(i).get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            put(values, "\"" + mColumns.get(i) + "\"", value);
        }
        return values;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    /**
     * Records the row id in the model: its base id and, if it declares one, its id field.
     */
    void assignId(DataSupport model, long id) {
        model.setBaseObjId(id);
        if (mIdField == null) {
            return;
        }
        try {
            Class<?> type = mIdField.getType();
            if (type == long.class || type == Long.class) {
                mIdField.set(model, id);
            } else if (type == int.class || type == Integer.class) {
                mIdField.set(model, (int) id);
            } else if (type == short.class || type == Short.class) {
                mIdField.set(model, (short) id);
            } else if (type == byte.class || type == Byte.class) {
                mIdField.set(model, (byte) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One model per row of the cursor, built with the model's no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    <T> List<T> read(Cursor cursor) {
        List<T> list = new ArrayList<>();
        Map<String, Integer> index = new HashMap<>();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            index.put(names[i].toLowerCase(Locale.US), i);
        }
        try {
            Constructor<?> constructor = mModelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                DataSupport model = (DataSupport) constructor.newInstance();
                for (int i = 0; i < mFields.size(); i++) {
                    Integer col = index.get(mColumns.get(i));
                    if (col != null) {
                        readField(cursor, col, mFields.get(i), model);
                    }
                }
                Integer idCol = index.get("id");
                if (idCol != null && !cursor.isNull(idCol)) {
                    assignId(model, cursor.getLong(idCol));
                }
                list.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + mModelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void readField(Cursor cursor, int col, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(col)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(col);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(col);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(col);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(col);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(col) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(col);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(col);
        } else if (type == Date.class) {
            value = new Date(cursor.getLong(col));
        } else if (type == byte[].class) {
            value = cursor.getBlob(col);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(col);
            value = s.isEmpty() ? (char) 0 : s.charAt(0);
        } else {
            value = cursor.getString(col);
        }
        field.set(model, value);
    }

    /**
     * The WHERE clause of LitePal-style conditions: the first string is the clause with "?"
     * placeholders, the rest are its values.
     */
    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
