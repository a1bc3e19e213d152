/*
 * Stand-in for the xUtils 2 class com.lidroid.xutils.DbUtils (library not served by Maven Central).
 * A small ORM on android.database.sqlite for the calls the app makes: an entity class is stored in
 * the table named by @Table (else its class name with '_' for '.'), one column per field of a
 * supported type (named by @Column, else the field name; NOT NULL with @NotNull); the @Id field
 * (else a field named "id" or "_id") is the primary key, assigned by the database when it is an
 * int or long. Ints, longs, shorts, bytes and booleans (1/0) and dates (epoch milliseconds) are
 * stored as INTEGER, floats and doubles as REAL, strings as TEXT, byte arrays as BLOB; fields of
 * other types are not stored. Reads from a table that does not exist yet find nothing; save
 * creates the table first. Values always travel as SQL parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (creating if needed) the app's private database of this name. */
    public static DbUtils create(Context context, String dbName) {
        // Each call builds a new instance on a newly opened database, whereas xUtils 2 keeps one
        // DbUtils per database name and returns that same instance on later calls.
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** When on, every statement is written to the log. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** When on, each write runs in its own transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo column = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(column.name)).append(' ').append(sqlType(column.field.getType()));
            if (column == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            if (column.notNull) {
                sql.append(" NOT NULL");
            }
        }
        sql.append(')');
        exec(sql.toString());
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, -1);
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + quote(table.name);
            log(sql);
            cursor = database.rawQuery(sql, null);
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Inserts the entity as a new row; a database-assigned id is not written back. */
    public synchronized void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        final TableInfo table = tableOf(entity.getClass());
        final ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            if (column != table.id || !table.autoIncrement) {
                put(values, column, entity);
            }
        }
        log("INSERT INTO " + table.name + " " + values.keySet());
        write(new Write() {
            public void run() {
                database.insertOrThrow(quote(table.name), null, values);
            }
        });
    }

    /** Writes the named columns (all when none is named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... columnNames) throws DbException {
        final TableInfo table = tableOf(entity.getClass());
        if (table.id == null) {
            throw new DbException("no id column in " + table.name);
        }
        final ContentValues values = new ContentValues();
        List<String> names = columnNames == null ? new ArrayList<String>() : Arrays.asList(columnNames);
        for (String name : names) {
            ColumnInfo column = table.column(name);
            if (column == null) {
                throw new DbException("no column " + name + " in " + table.name);
            }
            put(values, column, entity);
        }
        if (names.isEmpty()) {
            for (ColumnInfo column : table.columns) {
                if (column != table.id) {
                    put(values, column, entity);
                }
            }
        }
        final String[] idArg = {String.valueOf(get(table.id, entity))};
        log("UPDATE " + table.name + " " + values.keySet() + " WHERE id = ?");
        write(new Write() {
            public void run() {
                database.update(quote(table.name), values, quote(table.id.name) + " = ?", idArg);
            }
        });
    }

    public synchronized void delete(Class<?> entityType, final WhereBuilder where) throws DbException {
        final TableInfo table = tableOf(entityType);
        if (!tableExists(table)) {
            return;
        }
        log("DELETE FROM " + table.name + (where != null ? " WHERE " + where.getWhereClause() : ""));
        write(new Write() {
            public void run() {
                database.delete(quote(table.name), where != null ? where.getWhereClause() : null,
                        where != null ? where.getWhereArgs() : null);
            }
        });
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private <T> List<T> query(Selector selector, int limit) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        List<T> rows = new ArrayList<T>();
        if (!tableExists(table)) {
            // A table that does not exist yet gives an empty list here, so findAll returns an
            // empty list and findFirst returns null; xUtils 2 findAll returns null in that case.
            return rows;
        }
        WhereBuilder where = selector.getWhereBuilder();
        String clause = where != null ? where.getWhereClause() : null;
        String sql = "SELECT * FROM " + quote(table.name) + (clause != null ? " WHERE " + clause : "")
                + (limit > 0 ? " LIMIT " + limit : "");
        log(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, clause != null ? where.getWhereArgs() : null);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T row = (T) newInstance(selector.getEntityType());
                for (ColumnInfo column : table.columns) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        read(cursor, index, column, row);
                    }
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private interface Write {
        void run();
    }

    private void write(Write write) throws DbException {
        try {
            if (allowTransaction) {
                database.beginTransaction();
                try {
                    write.run();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } else {
                write.run();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(TableInfo table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    // ---- entity mapping ----

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final boolean notNull;

        ColumnInfo(Field field, String name, boolean notNull) {
            this.field = field;
            this.name = name;
            this.notNull = notNull;
        }
    }

    private static final class TableInfo {
        String name;
        ColumnInfo id;
        boolean autoIncrement;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        ColumnInfo column(String name) {
            for (ColumnInfo column : columns) {
                if (column.name.equals(name)) {
                    return column;
                }
            }
            return null;
        }
    }

    private static TableInfo tableOf(Class<?> type) throws DbException {
        synchronized (TABLES) {
            TableInfo table = TABLES.get(type);
            if (table != null) {
                return table;
            }
            table = new TableInfo();
            Table tableAnnotation = type.getAnnotation(Table.class);
            table.name = tableAnnotation != null && tableAnnotation.name().length() > 0
                    ? tableAnnotation.name() : type.getName().replace('.', '_');
            ColumnInfo namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || sqlType(field.getType()) == null || table.column(columnName(field)) != null) {
                        continue;
                    }
                    field.setAccessible(true);
                    ColumnInfo column = new ColumnInfo(field, columnName(field), field.isAnnotationPresent(NotNull.class));
                    table.columns.add(column);
                    if (field.isAnnotationPresent(Id.class)) {
                        table.id = column;
                    } else if (namedId == null && (column.name.equals("id") || column.name.equals("_id"))) {
                        namedId = column;
                    }
                }
            }
            if (table.id == null) {
                table.id = namedId;
            }
            if (table.columns.isEmpty()) {
                throw new DbException("no columns in " + type.getName());
            }
            if (table.id != null) {
                Class<?> idType = table.id.field.getType();
                table.autoIncrement = idType == int.class || idType == Integer.class
                        || idType == long.class || idType == Long.class;
            }
            TABLES.put(type, table);
            return table;
        }
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null && column.column().length() > 0 ? column.column() : field.getName();
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The SQL type of a stored field type; null for types that are not stored. */
    private static String sqlType(Class<?> type) {
        // char and Character give null here, so fields of those types are not stored, whereas
        // xUtils 2 stores a char field as an INTEGER column.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Object get(ColumnInfo column, Object entity) throws DbException {
        try {
            return column.field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, ColumnInfo column, Object entity) throws DbException {
        Object value = get(column, entity);
        String key = column.name;
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static void read(Cursor cursor, int index, ColumnInfo column, Object entity) throws DbException {
        Class<?> type = column.field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                set(column, entity, null);
            }
            return;
        }
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (Date.class.isAssignableFrom(type)) {
            value = newDate(type, cursor.getLong(index));
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else {
            value = cursor.getString(index);
        }
        set(column, entity, value);
    }

    private static Object newDate(Class<?> type, long millis) throws DbException {
        if (type == Date.class) {
            return new Date(millis);
        }
        try {
            return type.getConstructor(long.class).newInstance(millis);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static void set(ColumnInfo column, Object entity, Object value) throws DbException {
        try {
            column.field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object newInstance(Class<?> type) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
