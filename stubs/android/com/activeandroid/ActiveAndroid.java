// Stand-in for ActiveAndroid (not served by any registry): one SQLite database for the app, with a
// table per model class created on first use from the class's @Column fields.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The real library creates every model's table when its database is first opened and changes
 * schemas only through its migration scripts; here each table is made lazily on first use with
 * CREATE TABLE IF NOT EXISTS, so a field added later never becomes a column of an existing table.
 */
public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();

    private ActiveAndroid() {
    }

    /** Opens (or creates) the database; a second call reopens it for the given context. */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sColumns.clear();
        sDatabase = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sDatabase;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /**
     * The @Column fields of a model class, its table created if it does not exist yet. The table is
     * made outside the lock: the database may be held by another thread's transaction meanwhile.
     */
    public static List<Field> getColumns(Class<?> type) {
        synchronized (ActiveAndroid.class) {
            List<Field> fields = sColumns.get(type);
            if (fields != null) {
                return fields;
            }
        }
        List<Field> fields = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
                for (String group : column.uniqueGroups()) {
                    if (!groups.containsKey(group)) {
                        groups.put(group, new ArrayList<String>());
                    }
                    groups.get(group).add(column.name());
                }
            }
        }
        for (List<String> group : groups.values()) {
            // Each unique group here always replaces on conflict.
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group)).append(") ON CONFLICT REPLACE");
        }
        getDatabase().execSQL(sql.append(')').toString());
        synchronized (ActiveAndroid.class) {
            sColumns.put(type, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
