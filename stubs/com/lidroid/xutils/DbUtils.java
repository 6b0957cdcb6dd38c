/* Stand-in for xUtils' DbUtils (xUtils is not served by any registry): stores plain entity objects in
 * an SQLite database of the app. The table is the entity class's simple name, its columns are the
 * non-static, non-transient fields of supported types (text, integer and real), and the field named
 * "id" is the primary key (an int/long id of 0 is assigned by SQLite and written back). */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain objects in SQLite by reflection: create keeps one instance per database path, each
 * save, delete or find first creates the entity's table once, and rows become objects again
 * through the no-argument constructor. Failures surface as runtime exceptions; the xUtils save,
 * delete and find methods declare DbException instead.
 */
public class DbUtils {

    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            context.getDatabasePath(dbName).getParentFile().mkdirs();
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Inserts the entity, or replaces the row that has the same id. */
    public synchronized void saveOrUpdate(Object entity) {
        createTableIfNotExist(entity.getClass());
        ContentValues values = new ContentValues();
        Field autoId = null;
        for (Field field : columns(entity.getClass())) {
            Object value = get(field, entity);
            if (isAutoId(field, value)) {
                autoId = field;
                continue;
            }
            put(values, field.getName(), value);
        }
        long rowId = db.insertWithOnConflict(tableName(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (autoId != null && rowId != -1) {
            set(autoId, entity, rowId);
        }
    }

    public synchronized void saveAll(List<?> entities) {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll(Class<?> entityType) {
        createTableIfNotExist(entityType);
        db.delete(tableName(entityType), null, null);
    }

    /** The first row that matches the selector, or null when there is none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) {
        Class<?> entityType = selector.getEntityType();
        createTableIfNotExist(entityType);
        Cursor cursor = db.query(tableName(entityType), null, selector.getWhereClause(), selector.getWhereArgs(),
                null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return (T) read(entityType, cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Every row of the entity's table, in insertion order; empty when there is none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Class<T> entityType) {
        // A type never saved gives an empty list here because the table is created first; xUtils
        // returns null when the table does not exist.
        createTableIfNotExist(entityType);
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = db.query(tableName(entityType), null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                result.add((T) read(entityType, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void createTableIfNotExist(Class<?> entityType) {
        String table = tableName(entityType);
        if (createdTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        boolean first = true;
        for (Field field : columns(entityType)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            String type = sqlType(field.getType());
            sql.append('"').append(field.getName()).append("\" ").append(type);
            // Only a field named id becomes the key, and no @Id, @Column, @Table or @Transient
            // annotation is read; xUtils also takes an @Id field or one named _id.
            if ("id".equals(field.getName())) {
                sql.append(" PRIMARY KEY");
                if ("INTEGER".equals(type)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        createdTables.add(table);
    }

    private static String tableName(Class<?> entityType) {
        // Two entity classes with the same simple name share one table; xUtils uses the full class
        // name with dots turned into underscores unless @Table names it.
        return entityType.getSimpleName();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean isAutoId(Field field, Object value) {
        return "id".equals(field.getName()) && "INTEGER".equals(sqlType(field.getType()))
                && (value == null || ((Number) value).longValue() == 0);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Class<?> entityType, Cursor cursor) {
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : columns(entityType)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    if (s.length() > 0) {
                        field.set(entity, s.charAt(0));
                    }
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getLong(index) != 0);
                } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                    set(field, entity, cursor.getDouble(index));
                } else {
                    set(field, entity, cursor.getLong(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + entityType.getName(), e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a numeric field from a long or double, converted to the field's own type. */
    private static void set(Field field, Object entity, Number n) {
        Class<?> type = field.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = n.intValue();
        } else if (type == long.class || type == Long.class) {
            value = n.longValue();
        } else if (type == short.class || type == Short.class) {
            value = n.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            value = n.byteValue();
        } else if (type == float.class || type == Float.class) {
            value = n.floatValue();
        } else {
            value = n.doubleValue();
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
